package com.jalviro.bby;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import platform.PlatformServer;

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
