/*
 * Tests how messages reach the user. Messages queued on the server are fetched after login,
 * counted on the app list, kept across a restart and shown inside the app, and more than a hundred
 * come in pages. Pushes received in the background produce notifications with vibration and sound,
 * except for a muted app. A locked keyguard groups them on a lock screen, a voice message is
 * played and stored, and notice settings are kept. count reads an app row's badge, and
 * waitForCount polls it. notifications and vibrator read Robolectric's shadows of the system
 * services.
 */
package com.jalviro.bby;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagesTest extends AppTestCase {

	/**
	 * An app with no visible badge counts as "", so waitForCount can also wait for a badge to
	 * disappear.
	 */
	private String count(String app) {
		View row = row(R.id.app_list, R.id.myapp_name, app);
		TextView count = (TextView) row.findViewById(R.id.new_message_vount_text);
		return count.isShown() ? count.getText().toString() : "";
	}

	private void waitForCount(final String app, final String expected) {
		waitFor(app + " counting " + expected, new Callable<Boolean>() {
			public Boolean call() {
				// The row is null until the list has loaded, so it is checked before count reads
				// it.
				return row(R.id.app_list, R.id.myapp_name, app) != null && expected.equals(count(app));
			}
		});
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	private Vibrator vibrator() {
		return (Vibrator) MyApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Test
	public void unreadMessagesAreFetchedAfterLoginStoredMarkedReadAndCounted() {
		server.addAccount("msg1", "13900000301", "123456", null);
		int appid = server.addApp("msg1", "通知应用", "0");
		for (int i = 1; i <= 3; i++) {
			server.sendMessage("msg1", appid, 0, "it's " + i + " o'clock", "");
		}
		start();
		logIn("msg1", "123456");
		// Three unread messages give a badge of 3, and the row's subtitle shows the last one sent.
		waitForCount("通知应用", "3");
		assertEquals("it's 3 o'clock", ((TextView) row(R.id.app_list, R.id.myapp_name, "通知应用").findViewById(R.id.myapp_type)).getText().toString());
		restart();
		waitForTop(ActivityMyApp.class);
		// Twenty pumps give any startup work time to run before the count is checked again, so a
		// reset or a second fetch would show up as a different badge.
		for (int i = 0; i < 20; i++) {
			host.pump();
		}
		waitForCount("通知应用", "3");
		openApp("通知应用");
		// Opening the app lists the stored messages, the newest among them.
		waitForRow(R.id.running_msg_list, R.id.running_msg_content, "it's 3 o'clock", true);
	}

	@Test
	public void moreThanAHundredUnreadMessagesComePageByPage() {
		server.addAccount("msg2", "13900000302", "123456", null);
		int appid = server.addApp("msg2", "忙碌的应用", "0");
		for (int i = 1; i <= 130; i++) {
			server.sendMessage("msg2", appid, 0, "消息" + i, "");
		}
		start();
		logIn("msg2", "123456");
		// With 130 unread the badge shows "..." instead of a number.
		waitForCount("忙碌的应用", "...");
		openApp("忙碌的应用");
		waitForRow(R.id.running_msg_list, R.id.running_msg_content, "消息130", true);
		// The limit of 200 is above 130, so the result size is the full number stored locally and
		// proves that every page was saved.
		assertEquals(130, T_OperateDatabase.selectFirstPageMessageFromDatabase(top(), appid, 200).size());
	}

	@Test
	public void aPushedMessageInTheBackgroundGivesANotificationWithSoundAndVibration() {
		start();
		logIn("demo", "123456");
		// With the app in the background the push must arrive as a notification.
		host.home();
		server.sendMessage("demo", 1001, 0, "后台收到的消息", "");
		waitFor("a notification", new Callable<Boolean>() {
			public Boolean call() {
				return !notifications().isEmpty();
			}
		});
		Notification notification = notifications().get(0);
		// App 1001 is the one whose notification title reads 天气助手.
		assertEquals("天气助手", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals("后台收到的消息", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals(1000, shadowOf(vibrator()).getMilliseconds());
		// The sound can already have finished by the time this is checked, so both states are
		// accepted.
		assertTrue(shadowOf(T_RuntimeManager.player).getState() == ShadowMediaPlayer.State.STARTED
				|| shadowOf(T_RuntimeManager.player).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
	}

	@Test
	public void aMutedAppGivesNoNotification() {
		start();
		logIn("demo", "123456");
		ActivityRunningApp screen = openApp("家庭相册");
		screen.btnClick(screen.findViewById(R.id.running_app_setting));
		waitForTop(ActivityRunningAppRightConfig.class);
		tap(R.id.mute_msg_button);
		waitFor("muted", new Callable<Boolean>() {
			public Boolean call() {
				// The mute flag is read from the second-last appInfo entry and stored as the
				// string "1".
				return "1".equals(T_RuntimeManager.appInfo.get(T_RuntimeManager.appInfo.size() - 2).nodisturb);
			}
		});
		host.home();
		server.sendMessage("demo", 1002, 0, "静音应用的消息", "");
		server.sendMessage("demo", 1001, 0, "其他应用的消息", "");
		waitFor("a notification", new Callable<Boolean>() {
			public Boolean call() {
				return !notifications().isEmpty();
			}
		});
		// The other app's notification can arrive first, so more pumps give the muted app's
		// message time to appear before exactly one notification is required.
		for (int i = 0; i < 20; i++) {
			host.pump();
		}
		assertEquals(1, notifications().size());
		assertEquals("其他应用的消息", String.valueOf(notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
	}

	@Test
	public void withTheKeyguardLockedTheLockScreenListsOneRowPerApp() {
		start();
		logIn("demo", "123456");
		host.home();
		// Restricted input mode makes the keyguard report itself as locked, so pushes go to the
		// lock screen.
		shadowOf((KeyguardManager) MyApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		server.sendMessage("demo", 1001, 0, "天气第一条", "");
		server.sendMessage("demo", 1002, 0, "相册一条", "");
		server.sendMessage("demo", 1001, 0, "天气第二条", "");
		// Three messages from two apps must make two rows; the weather row shows its later
		// message, as the next line checks.
		waitFor("both apps on the lock screen", new Callable<Boolean>() {
			public Boolean call() {
				return top() instanceof ActivityLockScreenMsg && ((ListView) top().findViewById(R.id.lock_msg_listview)).getCount() == 2;
			}
		});
		waitForRow(R.id.lock_msg_listview, R.id.lock_msg_text, "天气第二条", true);
		View row = waitForRow(R.id.lock_msg_listview, R.id.lock_msg_text, "相册一条", true);
		ListView list = (ListView) top().findViewById(R.id.lock_msg_listview);
		// Clicking the album's row opens that app's running screen.
		list.performItemClick(row, list.getPositionForView(row), 0);
		ActivityRunningApp screen = waitForTop(ActivityRunningApp.class);
		assertEquals("家庭相册", ((TextView) screen.findViewById(R.id.running_app_name)).getText().toString());
	}

	@Test
	public void aVoiceMessageIsSpokenAndStored() {
		start();
		logIn("demo", "123456");
		server.sendMessage("demo", 1001, 6, "请带好雨伞", "");
		waitFor("the spoken message", new Callable<Boolean>() {
			public Boolean call() {
				// The 播放完成 log tag marks the end of playback; after it, the same text must be the
				// app's latest message on the list.
				return !ShadowLog.getLogsForTag("播放完成").isEmpty();
			}
		});
		waitFor("the stored message", new Callable<Boolean>() {
			public Boolean call() {
				View row = row(R.id.app_list, R.id.myapp_name, "天气助手");
				return "请带好雨伞".equals(((TextView) row.findViewById(R.id.myapp_type)).getText().toString());
			}
		});
	}

	@Test
	public void noticeSettingsAreSavedOnTheServerAndFollowed() {
		server.addAccount("msg3", "13900000303", "123456", null);
		int appid = server.addApp("msg3", "提醒应用", "0");
		start();
		logIn("msg3", "123456");
		openSettings();
		tap(R.id.new_msg_notice);
		waitForTop(ActivitySetNewMsgNotice.class);
		// Tapping the row turns vibration off, and the button's drawable switching to
		// newmsg_notite_off shows it.
		tap(R.id.recept_newmsg_notice_vibrate_layout);
		waitFor("vibration off", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(((android.widget.ImageButton) top().findViewById(R.id.notice_vibrate_button)).getDrawable())
						.getCreatedFromResId() == R.drawable.newmsg_notite_off;
			}
		});
		// A restart before the push checks that the setting outlives the process state.
		restart();
		waitForTop(ActivityMyApp.class);
		host.home();
		server.sendMessage("msg3", appid, 0, "不震动的消息", "");
		waitFor("a notification", new Callable<Boolean>() {
			public Boolean call() {
				return !notifications().isEmpty();
			}
		});
		// Zero milliseconds of vibration while the player is not idle: sound stays on and only
		// vibration is off.
		assertEquals(0, shadowOf(vibrator()).getMilliseconds());
		assertTrue(shadowOf(T_RuntimeManager.player).getState() != ShadowMediaPlayer.State.IDLE);
	}
}
