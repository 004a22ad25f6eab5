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

	@Test
	public void smsCodeLogsInAndANewLoginPasswordIsSet() {
		openSmsLogin();
		type(R.id.mobilecode_mobile_edit, "13800000002");
		tap(R.id.getmobile_code_btn);
		type(R.id.mobilecode_code_edit, smsCode("13800000002"));
		tap(R.id.mobilecode_login_btn);
		waitForTop(ActivityResetLoginPwd.class);
		type(R.id.reset_loginpwd_edit, "abcdef");
		type(R.id.reset_loginpwd_second_edit, "abcdef");
		tap(R.id.reset_loginpwd_save_edit);
		waitForTop(ActivityMyApp.class);
		assertEquals("13800000002", globalInfo().getString("name", ""));

		restart();
		waitForTop(ActivityMyApp.class);
		openSettings();
		tap(R.id.app_exit_layout);
		waitForTop(ActivityLogin.class);
		logIn("tester", "abcdef");
	}

	@Test
	public void skippingTheNewPasswordKeepsTheOldOne() {
		openSmsLogin();
		type(R.id.mobilecode_mobile_edit, "13800000001");
		tap(R.id.getmobile_code_btn);
		type(R.id.mobilecode_code_edit, smsCode("13800000001"));
		tap(R.id.mobilecode_login_btn);
		waitForTop(ActivityResetLoginPwd.class);
		tap(R.id.resetting_loginpwd_back_btn);
		waitForTop(ActivityMyApp.class);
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
		type(R.id.mobilecode_code_edit, code.equals("000000") ? "111111" : "000000");
		tap(R.id.mobilecode_login_btn);
		waitForText(R.id.mobilecode_login_errmsg, "验证码错误");
		assertTrue(top() instanceof ActivityLoginByMobileRecode);
	}

	@Test
	public void newPasswordMustBeLongEnoughAndTypedTwiceAlike() {
		openSmsLogin();
		type(R.id.mobilecode_mobile_edit, "13800000001");
		tap(R.id.getmobile_code_btn);
		type(R.id.mobilecode_code_edit, smsCode("13800000001"));
		tap(R.id.mobilecode_login_btn);
		waitForTop(ActivityResetLoginPwd.class);
		type(R.id.reset_loginpwd_edit, "abc");
		type(R.id.reset_loginpwd_second_edit, "abc");
		tap(R.id.reset_loginpwd_save_edit);
		assertEquals("密码长度不能小于6", text(R.id.reset_loginpwd_errmsg));
		type(R.id.reset_loginpwd_edit, "abcdef");
		type(R.id.reset_loginpwd_second_edit, "abcdeg");
		tap(R.id.reset_loginpwd_save_edit);
		assertEquals("两次密码不一致", text(R.id.reset_loginpwd_errmsg));
	}
}
