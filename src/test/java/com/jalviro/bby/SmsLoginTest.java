/*
 * Logs in from the login screen's problem link using a code sent to a mobile, after which the
 * new-password screen is shown. logInBySms carries out the whole login up to that screen, and
 * newPassword fills in and saves both password fields. The tests cover setting a password,
 * skipping it, and the error texts for a missing, unrequested or wrong code or a bad password.
 */
package com.jalviro.bby;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SmsLoginTest extends AppTestCase {

	private void openSmsLogin() {
		start();
		waitForTop(ActivityLogin.class);
		tap(R.id.login_problem);
		waitForTop(ActivityLoginByMobileRecode.class);
	}

	/** Logs in with a code sent to the mobile and waits for the new-password screen. */
	private void logInBySms(String mobile) {
		openSmsLogin();
		type(R.id.mobilecode_mobile_edit, mobile);
		tap(R.id.getmobile_code_btn);
		// The code is read with smsCode only after the request tap, so it is the one just issued.
		type(R.id.mobilecode_code_edit, smsCode(mobile));
		tap(R.id.mobilecode_login_btn);
		waitForTop(ActivityResetLoginPwd.class);
	}

	/** Types the new password twice and saves it. */
	private void newPassword(String first, String second) {
		type(R.id.reset_loginpwd_edit, first);
		type(R.id.reset_loginpwd_second_edit, second);
		tap(R.id.reset_loginpwd_save_edit);
	}

	@Test
	public void smsCodeLogsInAndANewLoginPasswordIsSet() {
		logInBySms("13800000002");
		newPassword("abcdef", "abcdef");
		waitForTop(ActivityMyApp.class);
		// After an SMS login the stored name is the mobile number.
		assertEquals("13800000002", globalInfo().getString("name", ""));

		// The login survives a restart; logging out and logging in as tester with abcdef shows the
		// new password was saved for that account.
		restart();
		waitForTop(ActivityMyApp.class);
		openSettings();
		tap(R.id.app_exit_layout);
		waitForTop(ActivityLogin.class);
		logIn("tester", "abcdef");
	}

	@Test
	public void skippingTheNewPasswordKeepsTheOldOne() {
		logInBySms("13800000001");
		tap(R.id.resetting_loginpwd_back_btn);
		waitForTop(ActivityMyApp.class);
		// Skipping leaves the stored password as the MD5 of 123456.
		assertEquals(tprotocol.MD5("123456"), globalInfo().getString("pwd", ""));
	}

	@Test
	public void codeMustBeRequestedFirstAndBeRight() {
		openSmsLogin();
		tap(R.id.mobilecode_login_btn);
		waitForToast("手机号码或验证码为空");
		type(R.id.mobilecode_mobile_edit, "13800000001");
		type(R.id.mobilecode_code_edit, "123456");
		tap(R.id.mobilecode_login_btn);
		waitForToast("请先获取验证码");

		tap(R.id.getmobile_code_btn);
		String code = smsCode("13800000001");
		// Whichever code was issued, the other of 000000 and 111111 is typed, so the code is
		// always wrong.
		type(R.id.mobilecode_code_edit, code.equals("000000") ? "111111" : "000000");
		tap(R.id.mobilecode_login_btn);
		waitForText(R.id.mobilecode_login_errmsg, "验证码错误");
		assertTrue(top() instanceof ActivityLoginByMobileRecode);
	}

	@Test
	public void aCodeAskedForWhileTheServiceIsGoneShowsTheError() {
		openSmsLogin();
		// With the service interface cleared, the code request fails, and its error appears on the
		// screen.
		T_Protocol.serviceInterface = null;
		type(R.id.mobilecode_mobile_edit, "13800000001");
		tap(R.id.getmobile_code_btn);
		waitForText(R.id.mobilecode_login_errmsg, "服务通讯接口没有初始化,操作失败!");
	}

	@Test
	public void newPasswordMustBeLongEnoughAndTypedTwiceAlike() {
		logInBySms("13800000001");
		newPassword("abc", "abc");
		assertEquals("密码长度不能小于6", text(R.id.reset_loginpwd_errmsg));
		newPassword("abcdef", "abcdeg");
		assertEquals("两次密码不一致", text(R.id.reset_loginpwd_errmsg));
	}
}
