/*
 * Runs the demo user's cloud apps from its app list, covering message lists, the main button,
 * starting and stopping, muting, clearing and picture messages. Server messages are queued before
 * or while the screens are open, and the tests wait for the rows to appear. open logs in and opens
 * one app, and message waits until a row with the given text is in the message list. The running
 * app's settings button leads to its config screen, where start, mute and clear are tapped.
 */
package com.jalviro.bby;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RunningAppTest extends AppTestCase {

	/** Logs the demo user in and opens the message screen of one of its apps. */
	private ActivityRunningApp open(String app) {
		start();
		logIn("demo", "123456");
		// The opened screen is returned so tests can press its settings button through btnClick.
		return openApp(app);
	}

	private View message(String text) {
		// The flag true waits for the row to be present and returns it, so callers can compare row
		// positions; theAppsMessagesAreCleared passes false to wait for a row to go.
		return waitForRow(R.id.running_msg_list, R.id.running_msg_content, text, true);
	}

	@Test
	public void messagesShowNewestLastOlderOnScrollAndNewOnesAsTheyComeAndLeavingClearsTheCount() {
		// The id returned for the new app is the one the messages are sent to.
		int appid = server.addApp("demo", "消息应用", "0");
		start();
		logIn("demo", "123456");
		for (int i = 1; i <= 25; i++) {
			server.sendMessage("demo", appid, 0, "消息" + i, "");
		}
		// Before the app is opened, the new-message count on its row in the app list must read 25,
		// one per message sent.
		waitFor("25 new messages counted", new Callable<Boolean>() {
			public Boolean call() {
				View row = row(R.id.app_list, R.id.myapp_name, "消息应用");
				return row != null && "25".equals(((android.widget.TextView) row.findViewById(R.id.new_message_vount_text)).getText().toString());
			}
		});
		openApp("消息应用");
		// The newest message is listed last: row 消息25 sits lower than 消息24.
		assertTrue(message("消息25").getTop() > message("消息24").getTop());
		ListView list = (ListView) top().findViewById(R.id.running_msg_list);
		// At first only the latest messages are among the list's rows, so 消息5 has none.
		assertNull(row(R.id.running_msg_list, R.id.running_msg_content, "消息5"));
		// The list jumps to its top, then a downward drag from y 50 to 600 loads the older
		// messages until 消息1 shows.
		list.setSelection(0);
		drag(list, 50, 600);
		message("消息1");

		// A message pushed while the screen is open shows up without reopening the app.
		server.sendMessage("demo", appid, 0, "刚刚推送的消息", "");
		message("刚刚推送的消息");
		host.back();
		waitForTop(ActivityMyApp.class);
		// After leaving the app, its row's count is no longer shown.
		assertTrue(!waitForRow(R.id.app_list, R.id.myapp_name, "消息应用", true).findViewById(R.id.new_message_vount_text).isShown());
	}

	@Test
	public void theMainButtonMakesTheAppAnswerAndAStoppedAppSaysSo() {
		// 天气助手 answers the main button with a message counting the press; 门禁助手 is not running, so
		// pressing its button only raises a toast.
		open("天气助手");
		tap(R.id.start_stop_btn);
		message("收到第1次主按钮指令");
		host.back();
		openApp("门禁助手");
		tap(R.id.start_stop_btn);
		waitForToast("云应用没有运行");
	}

	@Test
	public void anAppIsStartedAndStoppedFromItsManagementScreen() {
		final ActivityRunningApp screen = open("门禁助手");
		// The app starts out stopped: the running indicator is hidden and the config screen offers
		// to start it.
		assertTrue(!screen.findViewById(R.id.app_msg_running).isShown());
		screen.btnClick(screen.findViewById(R.id.running_app_setting));
		waitForTop(ActivityRunningAppRightConfig.class);
		assertEquals(top().getString(R.string.app_start_manager), text(R.id.app_manager_txt));
		tap(R.id.start_stop_app_button);
		// After the tap, the label switches to the stop text, showing the app is running.
		waitForText(R.id.app_manager_txt, top().getString(R.string.app_stop_manager));
		host.back();
		waitForTop(ActivityRunningApp.class);
		// Back on the running screen, the indicator appears once the new state has been picked up.
		waitFor("the running look", new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.app_msg_running).isShown();
			}
		});
		screen.btnClick(screen.findViewById(R.id.running_app_setting));
		waitForTop(ActivityRunningAppRightConfig.class);
		// A second tap stops the app again and brings back the start label.
		tap(R.id.start_stop_app_button);
		waitForText(R.id.app_manager_txt, top().getString(R.string.app_start_manager));
	}

	@Test
	public void aFailedStartIsReported() {
		ActivityRunningApp screen = open("门禁助手");
		screen.btnClick(screen.findViewById(R.id.running_app_setting));
		waitForTop(ActivityRunningAppRightConfig.class);
		// The session is expired only after the config screen is open, so it is the start request
		// that fails and its error text ends up in the toast.
		server.expireSession("demo");
		tap(R.id.start_stop_app_button);
		waitForToast("云应用启动失败!错误信息:登录已失效,请重新登录");
	}

	@Test
	public void anAppIsMutedAndStaysMuted() {
		ActivityRunningApp screen = open("家庭相册");
		screen.btnClick(screen.findViewById(R.id.running_app_setting));
		waitForTop(ActivityRunningAppRightConfig.class);
		tap(R.id.mute_msg_button);
		// The mute button's image is checked by the drawable resource it was made from, read
		// through its shadow.
		waitFor("the muted icon", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(((ImageButton) top().findViewById(R.id.mute_msg_manager_button)).getDrawable())
						.getCreatedFromResId() == R.drawable.mutemsg_notite_on;
			}
		});
		// After a restart the app is opened again, and the icon must still be the muted one.
		restart();
		waitForTop(ActivityMyApp.class);
		ActivityRunningApp again = openApp("家庭相册");
		again.btnClick(again.findViewById(R.id.running_app_setting));
		waitForTop(ActivityRunningAppRightConfig.class);
		assertEquals(R.drawable.mutemsg_notite_on, shadowOf(((ImageButton) top().findViewById(R.id.mute_msg_manager_button))
				.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theAppsMessagesAreCleared() {
		// The message is sent to app id 1002 before login; the test then finds it under 家庭相册.
		server.sendMessage("demo", 1002, 6, "一张新照片已上传到家庭相册", "");
		ActivityRunningApp screen = open("家庭相册");
		message("一张新照片已上传到家庭相册");
		screen.btnClick(screen.findViewById(R.id.running_app_setting));
		waitForTop(ActivityRunningAppRightConfig.class);
		tap(R.id.clear_appmsg_button);
		waitForToast("清除成功");
		host.back();
		waitForTop(ActivityRunningApp.class);
		// The flag false waits until the cleared message's row is gone.
		waitForRow(R.id.running_msg_list, R.id.running_msg_content, "一张新照片已上传到家庭相册", false);
	}

	@Test
	public void aPictureMessageOpensFullScreen() {
		// A picture message (type 1) with a URL under the server is sent first, then a text
		// message whose row shows that the list has loaded.
		server.sendMessage("demo", 1002, 1, server.url() + "/pictures/100.png", "");
		server.sendMessage("demo", 1002, 6, "一张新照片已上传到家庭相册", "");
		open("家庭相册");
		message("一张新照片已上传到家庭相册");
		ListView list = (ListView) top().findViewById(R.id.running_msg_list);
		View picture = null;
		// The loop stops at the first row whose image view exists and is visible.
		for (int i = 0; i < list.getChildCount() && picture == null; i++) {
			View image = list.getChildAt(i).findViewById(R.id.running_img_content);
			picture = image != null && image.getVisibility() == View.VISIBLE ? image : null;
		}
		assertNotNull(picture);
		picture.performClick();
		ActivityShowPictureMessage shown = waitForTop(ActivityShowPictureMessage.class);
		// The picture screen receives the same URL in its SELECTPICTUREMSG extra.
		assertEquals(server.url() + "/pictures/100.png", shown.getIntent().getStringExtra("SELECTPICTUREMSG"));
	}
}
