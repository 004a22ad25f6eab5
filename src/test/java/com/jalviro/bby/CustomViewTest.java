/*
 * Drives the app's step-by-step configuration views (ActivityRunAppCustomView) as the demo user
 * against the test server. Each test logs in with open and reaches the views from the running-app
 * screen with openViews. It then alternates one action with waitForView, which polls the title
 * label, so no step goes ahead until the next view has rendered. submit clicks a control and pumps
 * the host once, and any later server answer is left to the following wait. The tests cover the
 * full weather flow with a step back, leaving through No, a refused value followed by refresh, an
 * absent service interface, exiting while loading, and a door request opened from the message
 * list.
 */
package com.jalviro.bby;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CustomViewTest extends AppTestCase {

	/** Logs the demo user in and opens one of its apps' message screen. */
	private ActivityRunningApp open(String app) {
		// start comes first so that logIn has a screen to work on; logIn leaves the app list on
		// top, and openApp picks the app from there.
		start();
		logIn("demo", "123456");
		return openApp(app);
	}

	private void openViews(ActivityRunningApp screen) {
		// The click goes through the running screen's own btnClick with the control found on that
		// screen, and the wait below returns only once the custom-view activity is on top.
		screen.btnClick(screen.findViewById(R.id.ruuning_app_left_set));
		waitForTop(ActivityRunAppCustomView.class);
	}

	private void waitForView(final String title) {
		waitFor("the view " + title, new Callable<Boolean>() {
			public Boolean call() {
				// The title is looked up again on each poll on whatever activity is on top; it is
				// null while another screen shows, so the callable returns false rather than
				// failing.
				View view = top().findViewById(R.id.appview_title);
				return view != null && title.equals(((TextView) view).getText().toString());
			}
		});
	}

	private void submit(int button) {
		top().findViewById(button).performClick();
		// A single pump runs what the click posted. Anything the server answers later must still
		// be awaited by the caller.
		host.pump();
	}

	@Test
	public void everyKindOfViewLeadsToTheNextUntilTheAppIsDone() {
		openViews(open("天气助手"));
		waitForView("天气助手设置");
		submit(R.id.yes_button);
		waitForView("选择城市");
		// The radio rows can arrive after the title, so the row is awaited too; clicking a city
		// moves on with no separate submit button.
		waitForRow(R.id.radio_list, R.id.radio_name, "广州", true).performClick();
		waitForView("推送时间");
		type(R.id.input_config_text, "7");
		submit(R.id.input_submit);
		waitForView("播报内容");
		waitForRow(R.id.checkbox_list, R.id.checkbox_text, "温度", true).performClick();
		// By now the rows are on screen, so the second box is found with row and needs no wait.
		row(R.id.checkbox_list, R.id.checkbox_text, "风力").performClick();
		submit(R.id.checkbox_submit);
		waitForView("天气周报");
		// Back from 天气周报 returns to 播报内容. Submitting again without touching the boxes comes before
		// the summary, which expects the broadcast content as [].
		tap(R.id.appview_back_btn);
		waitForView("播报内容");
		submit(R.id.checkbox_submit);
		waitForView("天气周报");
		// Reached again, 天气周报 is a text input this time, not the static view it was on the first
		// pass.
		type(R.id.input_config_text, "me@example.com");
		submit(R.id.input_submit);
		waitForView("接口密码");
		type(R.id.input_config_text, "secret");
		submit(R.id.input_submit);
		waitForView("分享码");
		submit(R.id.static_ok);
		waitForView("设置完成");
		String summary = text(R.id.static_content);
		// The whole summary is the failure message, so a mismatch shows every line the app
		// produced.
		assertTrue(summary, summary.contains("城市:广州") && summary.contains("推送时间(整点):7")
				&& summary.contains("播报内容:[]") && summary.contains("me@example.com"));
		submit(R.id.static_ok);
		// After the final OK the running-app screen reports that nothing is left to handle.
		waitForText(R.id.app_err_msg, "没有需要处理的信息");
	}

	@Test
	public void noLeavesTheViewsAndBackGoesToThePreviousView() throws InterruptedException {
		openViews(open("天气助手"));
		waitForView("天气助手设置");
		submit(R.id.yes_button);
		waitForView("选择城市");
		// The non-waiting tap is used here; the return to the first view is then awaited
		// explicitly.
		tapWithoutWaiting(R.id.appview_back_btn);
		waitForView("天气助手设置");
		submit(R.id.no_button);
		waitForTop(ActivityRunningApp.class);
	}

	@Test
	public void aRejectedValueShowsTheAppsErrorAndRefreshReloadsTheView() throws InterruptedException {
		openViews(open("天气助手"));
		waitForView("天气助手设置");
		submit(R.id.yes_button);
		waitForView("选择城市");
		waitForRow(R.id.radio_list, R.id.radio_name, "上海", true).performClick();
		waitForView("推送时间");
		type(R.id.input_config_text, "seven");
		submit(R.id.input_submit);
		waitForText(R.id.app_err_msg, "请输入数字");
		tapWithoutWaiting(R.id.appview_refresh);
		waitForView("推送时间");
	}

	@Test
	public void anAnswerWhileTheServiceIsGoneShowsTheError() {
		openViews(open("天气助手"));
		waitForView("天气助手设置");
		// The shared static interface is cleared only after the first view has loaded, so only the
		// answer meets its absence. The error text is matched in full.
		T_Protocol.serviceInterface = null;
		submit(R.id.yes_button);
		waitForText(R.id.app_err_msg, "提交云应用的配置信息失败!错误信息:服务通讯接口没有初始化,操作失败!");
	}

	@Test
	public void closingTheViewsWhileTheyLoadLeavesTheAppRunning() throws InterruptedException {
		final ActivityRunningApp screen = open("天气助手");
		// A one-slot array lets the anonymous handler record a throwable raised on another thread.
		final Throwable[] crash = new Throwable[1];
		// The previous default handler is kept and restored in finally, so later tests run with it
		// whether or not this one fails.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable e) {
				crash[0] = e;
			}
		});
		try {
			// Opening and exiting happen inside whileServerBusy, so the exit comes while the
			// views' loading is still pending.
			whileServerBusy(new Runnable() {
				public void run() {
					openViews(screen);
					tap(R.id.appview_exit_btn);
					waitForTop(ActivityRunningApp.class);
				}
			});
			// The custom-view activity's threads are waited out before the handler is restored; a
			// crash they raise afterwards would otherwise go unrecorded.
			waitForThreadsOf(ActivityRunAppCustomView.class, ActivityRunAppCustomView.class.getName());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// String.valueOf turns the recorded throwable into the failure message, or "null" when
		// nothing crashed.
		assertNull(String.valueOf(crash[0]), crash[0]);
	}

	@Test
	public void aConfigurationRequestOpensItsViewAndIsMarkedDoneAfterTheAnswer() {
		ActivityRunningApp screen = open("门禁助手");
		screen.btnClick(screen.findViewById(R.id.running_app_setting));
		waitForTop(ActivityRunningAppRightConfig.class);
		// This switches the app's start/stop state; the label must show the app_stop_manager
		// string before going back.
		tap(R.id.start_stop_app_button);
		waitForText(R.id.app_manager_txt, top().getString(R.string.app_stop_manager));
		host.back();
		waitForTop(ActivityRunningApp.class);
		tap(R.id.start_stop_btn);
		// The request row shows 请求配置 before it is answered, and its content area opens the custom
		// views.
		View request = waitForRow(R.id.running_msg_list, R.id.running_config_msg, "访客请求开门", true);
		assertEquals("请求配置", ((TextView) request.findViewById(R.id.running_config_request)).getText().toString());
		request.findViewById(R.id.running_config_content).performClick();
		waitForTop(ActivityRunAppCustomView.class);
		waitForView("访客到访");
		submit(R.id.yes_button);
		waitForView("已开门");
		tap(R.id.appview_exit_btn);
		waitForTop(ActivityRunningApp.class);
		// The row is found again on each poll, because the list can be rebuilt. Its request label
		// reads 是 once the answer has been handled.
		waitFor("the request marked done", new Callable<Boolean>() {
			public Boolean call() {
				View done = row(R.id.running_msg_list, R.id.running_config_msg, "访客请求开门");
				return "是".equals(((TextView) done.findViewById(R.id.running_config_request)).getText().toString());
			}
		});
	}
}
