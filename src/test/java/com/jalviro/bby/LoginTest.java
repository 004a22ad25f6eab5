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
		assertEquals("演示用户", ((TextView) list.findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void wrongPasswordOffersSmsLoginOrAnotherTry() {
		start();
		type(R.id.login_name_edit, "demo");
		type(R.id.login_pwd_edit, "654321");
		tap(R.id.login_btn);
		waitFor("the login-failed dialog", new Callable<Boolean>() {
			public Boolean call() {
				return latestDialog() != null && latestDialog().isShowing()
						&& latestDialog().findViewById(R.id.login_fail_message) != null;
			}
		});
		Dialog dialog = latestDialog();
		assertEquals("账号或密码错误,短信登录或重新输入?",
				((TextView) dialog.findViewById(R.id.login_fail_message)).getText().toString());
		dialog.findViewById(R.id.login_by_input_again).performClick();
		host.pump();
		assertTrue(top() instanceof ActivityLogin);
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
	public void anEmptyFieldDoesNothing() {
		start();
		type(R.id.login_name_edit, "demo");
		tap(R.id.login_btn);
		host.pump();
		assertTrue(top() instanceof ActivityLogin);
		assertNull(latestDialog());
	}

	@Test
	public void savedLoginOpensTheAppListOnTheNextStartUnlessTheUserLoggedOut() {
		start();
		logIn("demo", "123456");
		restart();
		waitForTop(ActivityMyApp.class);

		openSettings();
		tap(R.id.app_exit_layout);
		waitForToast("退出登录成功");
		waitForTop(ActivityLogin.class);
		assertEquals("", globalInfo().getString("pwd", ""));
		restart();
		host.pump();
		assertTrue(top() instanceof ActivityLogin);
	}

	@Test
	public void aLoginElsewhereSendsTheUserBackToTheLoginScreen() {
		start();
		logIn("demo", "123456");
		server.loginElsewhere("demo", tprotocol.MD5("123456"));
		ActivityLogin login = waitForTop(ActivityLogin.class);
		assertEquals("用户已经在其他地方登陆!", ((TextView) login.findViewById(R.id.login_error_message)).getText().toString());
		assertTrue(login.findViewById(R.id.login_error_layout).isShown());
	}
}
