/*
 * Checks the login screen against the test server: a good login shows the app list with the user's
 * name, and refused logins open a failure dialog. failedLogIn types both fields, taps login and
 * returns the dialog's message, so tests can compare it and then use the dialog's two choices.
 * Further tests cover an empty field, a saved login across restarts and logout, a stored password
 * that no longer works, and being sent back when the account logs in elsewhere.
 */
package com.jalviro.bby;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestCase {

	@Test
	public void accountAndPasswordOpenTheAppList() {
		start();
		ActivityMyApp list = logIn("demo", "123456");
		// The app list shows the account's display name, not the login name.
		assertEquals("演示用户", ((TextView) list.findViewById(R.id.user_name)).getText().toString());
	}

	/** Logs in with what the platform refuses and returns what the login-failed dialog says. */
	private String failedLogIn(String account, String password) {
		start();
		type(R.id.login_name_edit, account);
		type(R.id.login_pwd_edit, password);
		tap(R.id.login_btn);
		// latestDialog can be null or an unrelated dialog, so the poll requires a shown dialog
		// that holds the failure message view.
		waitFor("the login-failed dialog", new Callable<Boolean>() {
			public Boolean call() {
				return latestDialog() != null && latestDialog().isShowing()
						&& latestDialog().findViewById(R.id.login_fail_message) != null;
			}
		});
		return ((TextView) latestDialog().findViewById(R.id.login_fail_message)).getText().toString();
	}

	@Test
	public void wrongPasswordOffersSmsLoginOrAnotherTry() {
		assertEquals("账号或密码错误,短信登录或重新输入?", failedLogIn("demo", "654321"));
		Dialog dialog = latestDialog();
		// Choosing to type again closes the dialog; one pump runs that, and the login screen stays
		// on top.
		dialog.findViewById(R.id.login_by_input_again).performClick();
		host.pump();
		assertTrue(top() instanceof ActivityLogin);
		// No retyping: the same refused input brings the dialog back. latestDialog is no longer
		// null here, so this poll skips the null check.
		tap(R.id.login_btn);
		waitFor("the dialog again", new Callable<Boolean>() {
			public Boolean call() {
				return latestDialog().isShowing();
			}
		});
		latestDialog().findViewById(R.id.login_by_sms).performClick();
		waitForTop(ActivityLoginByMobileRecode.class);
	}

	@Test
	public void aNameTooLongForTheProtocolIsRefused() {
		// Only the ending is compared; the part before the SMS offer is not pinned for this
		// refusal.
		assertTrue(failedLogIn("一个名字长得放不进协议的账号", "123456").endsWith(",短信登录或重新输入?"));
	}

	@Test
	public void anEmptyFieldDoesNothing() {
		start();
		// Only the name is filled in. One pump later there is still no dialog and the screen has
		// not changed.
		type(R.id.login_name_edit, "demo");
		tap(R.id.login_btn);
		host.pump();
		assertTrue(top() instanceof ActivityLogin);
		assertNull(latestDialog());
	}

	@Test
	public void savedLoginOpensTheAppListOnTheNextStartUnlessTheUserLoggedOut() throws InterruptedException {
		start();
		logIn("demo", "123456");
		// The restart runs without waiting, because the saved login moves on by itself; waitForTop
		// then catches the app list.
		withoutWaiting("a start with a saved login", new Runnable() {
			public void run() {
				restart();
			}
		});
		waitForTop(ActivityMyApp.class);

		openSettings();
		tap(R.id.app_exit_layout);
		waitForToast("退出登录成功");
		waitForTop(ActivityLogin.class);
		// Logging out empties the stored password, and that is why the next restart stays on the
		// login screen.
		assertEquals("", globalInfo().getString("pwd", ""));
		restart();
		host.pump();
		assertTrue(top() instanceof ActivityLogin);
	}

	@Test
	public void touchingTheStoredPasswordEmptiesItForANewOne() throws InterruptedException {
		start();
		logIn("demo", "123456");
		// The password was changed on another phone: the stored one no longer logs in.
		globalInfo().edit().putString("pwd", tprotocol.MD5("654321")).commit();
		// After the restart the stored password is shown as six spaces rather than as its real
		// text.
		restart();
		waitForThreadsOf(ActivityLogin.class, ActivityLogin.class.getName());
		host.pump();
		assertEquals("      ", text(R.id.login_pwd_edit));
		// A small drag on the field counts as touching it, which empties it. Tapping login with an
		// empty field then shows no failure dialog.
		drag(top().findViewById(R.id.login_pwd_edit), 5, 5);
		tap(R.id.login_btn);
		waitForThreadsOf(ActivityLogin.class, ActivityLogin.class.getName());
		host.pump();
		assertEquals("", text(R.id.login_pwd_edit));
		Dialog failed = latestDialog();
		assertTrue(!failed.isShowing() || failed.findViewById(R.id.login_fail_message) == null);
		// The real password still logs in from this state.
		logIn("demo", "123456");
	}

	@Test
	public void aLoginElsewhereSendsTheUserBackToTheLoginScreen() {
		start();
		logIn("demo", "123456");
		// The server pushes a login for the same account with the MD5 of its password. The app
		// returns to the login screen and shows the error layout.
		server.loginElsewhere("demo", tprotocol.MD5("123456"));
		ActivityLogin login = waitForTop(ActivityLogin.class);
		assertEquals("用户已经在其他地方登陆!", ((TextView) login.findViewById(R.id.login_error_message)).getText().toString());
		assertTrue(login.findViewById(R.id.login_error_layout).isShown());
	}
}
