package com.jalviro.bby;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import platform.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app from its start against the platform server's stand-in, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static PlatformServer server;
	protected Host host;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			server = PlatformServer.start(0);
			System.setProperty("bby.server", server.url());
		}
	}

	/** Starts the app from its launcher, as a new start of the phone's app would. */
	protected Host start() {
		host = new Host();
		return host;
	}

	/** The end of the app's process: its activities end and what it kept in memory is gone. */
	@After
	public void endProcess() {
		if (host != null) {
			host.close();
		}
		MyApplication app = MyApplication.getInstance();
		for (ServiceConnection connection : new ArrayList<ServiceConnection>(shadowOf(app).getBoundServiceConnections())) {
			app.unbindService(connection);
		}
		tprotocol.clearlogininfo();
		T_Protocol.serviceInterface = null;
		T_Protocol.serviceCoreInterface = null;
		T_RuntimeManager.isServiceNotifyLoginOK = false;
		T_RuntimeManager.isCommonInitial = false;
		T_RuntimeManager.userInfo = null;
		T_RuntimeManager.appInfo = null;
		T_RuntimeManager.userID = 0;
		T_RuntimeManager.localcache = "";
	}

	/** Starts the app again in a new process, as the phone would after the app was closed. */
	protected Host restart() {
		endProcess();
		MyApplication.getInstance().onCreate();
		shadowOf(Looper.getMainLooper()).idle();
		return start();
	}

	/** Runs the action while the platform server answers nothing (for 5 s at most), as on a slow network; returns how long it took. */
	protected long whileServerBusy(Runnable action) throws InterruptedException {
		final CountDownLatch held = new CountDownLatch(1), done = new CountDownLatch(1);
		Thread holder = new Thread() {
			public void run() {
				synchronized (server) {
					held.countDown();
					try {
						done.await(5, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				}
			}
		};
		holder.start();
		held.await();
		long start = System.currentTimeMillis();
		action.run();
		long took = System.currentTimeMillis() - start;
		done.countDown();
		holder.join();
		return took;
	}

	/** Runs the action while the server is slow and fails if the screen waited for the server meanwhile. */
	protected void withoutWaiting(String what, Runnable action) throws InterruptedException {
		long took = whileServerBusy(action);
		if (took > 2500) {
			throw new AssertionError(what + " froze the screen for " + took + " ms");
		}
		host.pump();
	}

	/** A tap that must not wait for the server: it returns at once even while the server is slow. */
	protected void tapWithoutWaiting(final int id) throws InterruptedException {
		withoutWaiting("a tap on " + top().getResources().getResourceEntryName(id), new Runnable() {
			public void run() {
				top().findViewById(id).performClick();
			}
		});
	}

	/** Waits, without running the main looper, until no thread that the screen started is in code whose frame names the given text. */
	protected void waitForThreadsOf(Class<?> screen, String in) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		for (boolean left = true; left; Thread.sleep(50)) {
			left = false;
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				left |= thread.getKey().getClass().getName().startsWith(screen.getName() + "$") && Arrays.toString(thread.getValue()).contains(in);
			}
			if (left && System.currentTimeMillis() > end) {
				throw new AssertionError("a thread of " + screen.getSimpleName() + " still runs " + in);
			}
		}
	}

	protected Activity top() {
		return host.top();
	}

	protected void type(int id, String text) {
		((TextView) top().findViewById(id)).setText(text);
		host.pump();
	}

	protected void tap(int id) {
		View view = top().findViewById(id);
		if (!view.performClick()) {
			throw new AssertionError("nothing handles a tap on " + top().getResources().getResourceEntryName(id));
		}
		host.pump();
	}

	protected String text(int id) {
		return ((TextView) top().findViewById(id)).getText().toString();
	}

	protected void waitFor(String what, Callable<Boolean> condition) {
		host.waitFor(what, 20000, condition);
	}

	protected <T extends Activity> T waitForTop(Class<T> type) {
		return host.waitForTop(type, 20000);
	}

	/** Waits until a toast shows the given text. */
	protected void waitForToast(final String text) {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The code of the latest text message the platform sent to a mobile, read as the app reads one. */
	protected String smsCode(final String mobile) {
		waitFor("a text message to " + mobile, new Callable<Boolean>() {
			public Boolean call() {
				return server.lastText(mobile) != null;
			}
		});
		return T_RuntimeManager.getDynamicPass(server.lastText(mobile));
	}

	/** Waits until the view shows and its text is the given one. */
	protected void waitForText(final int id, final String expected) {
		waitFor("text " + expected, new Callable<Boolean>() {
			public Boolean call() {
				return top().findViewById(id) != null && expected.equals(text(id));
			}
		});
	}

	protected String popupText() {
		PopupWindow popup = shadowOf(MyApplication.getInstance()).getLatestPopupWindow();
		return popup == null ? null
				: ((TextView) popup.getContentView().findViewById(R.id.menu_register_err_info)).getText().toString();
	}

	/** From the app list: the avatar opens the personal center, whose settings row opens the settings. */
	protected ActivitySetting openSettings() {
		tap(R.id.user_head_img);
		waitForTop(ActivityPersonalCenter.class);
		tap(R.id.personal_setting_layout);
		return waitForTop(ActivitySetting.class);
	}

	/** The shown row of a list whose view textId has the given text, or null. */
	protected View row(int listId, int textId, String text) {
		ViewGroup list = (ViewGroup) top().findViewById(listId);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		for (int i = 0; i < list.getChildCount(); i++) {
			View label = list.getChildAt(i).findViewById(textId);
			if (label instanceof TextView && text.equals(((TextView) label).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Waits until a row with the text shows (or, with shown false, until none does) and returns it. */
	protected View waitForRow(final int listId, final int textId, final String text, final boolean shown) {
		waitFor((shown ? "row " : "no row ") + text, new Callable<Boolean>() {
			public Boolean call() {
				return (row(listId, textId, text) != null) == shown;
			}
		});
		return row(listId, textId, text);
	}

	/** From the app list: an app's row opens its message screen. */
	protected ActivityRunningApp openApp(String app) {
		waitForRow(R.id.app_list, R.id.myapp_name, app, true).findViewById(R.id.one_whole_item).performClick();
		return waitForTop(ActivityRunningApp.class);
	}

	/** A finger drags over the view from one height to another. */
	protected void drag(View view, int fromY, int toY) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, toY, 0));
		host.pump();
	}

	protected Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected SharedPreferences globalInfo() {
		return MyApplication.getInstance().getSharedPreferences("BBY_GLOBAL_INFO", Context.MODE_MULTI_PROCESS);
	}

	/** Logs in through the login screen and waits for the app list. */
	protected ActivityMyApp logIn(String account, String password) {
		waitForTop(ActivityLogin.class);
		type(R.id.login_name_edit, account);
		type(R.id.login_pwd_edit, password);
		tap(R.id.login_btn);
		return waitForTop(ActivityMyApp.class);
	}
}
