/*
 * Tests changing the login and pay passwords, both with the old password and with an SMS code.
 * settingsOf creates a new account on the server, with or without a pay password, logs it in and
 * opens the settings. openForm goes from a settings row through the password menu to the chosen
 * form. changeWithOld fills the form's three fields and saves. logOutAndIn proves a new login
 * password by logging out and back in with it. Checks cover too short or unlike new passwords, a
 * wrong old password and an expired session.
 */
package com.jalviro.bby;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PasswordTest extends AppTestCase {

	/** Logs a new account in and opens its settings. */
	private void settingsOf(String account, String mobile, String payPassword) {
		// A null pay password creates the account without one, and the settings then show 未设置.
		server.addAccount(account, mobile, "123456", payPassword);
		start();
		logIn(account, "123456");
		openSettings();
	}

	/** From the settings, through the password menu, to the form that changes a password one way. */
	private void openForm(int settingsRow, Class<? extends android.app.Activity> menu, int way, Class<? extends android.app.Activity> form) {
		tap(settingsRow);
		waitForTop(menu);
		tap(way);
		waitForTop(form);
	}

	/** Fills in the form that changes a password with the old one, and saves. */
	private void changeWithOld(String old, String first, String second) {
		type(R.id.old_loginpwd_edit, old);
		type(R.id.new_loginpwd_edit, first);
		type(R.id.new_loginpwd_second_edit, second);
		tap(R.id.new_loginpwd_save_edit);
	}

	private void logOutAndIn(String account, String password) {
		// Saving a changed password returns to the settings, so they are awaited before logout is
		// tapped.
		waitForTop(ActivitySetting.class);
		tap(R.id.app_exit_layout);
		waitForTop(ActivityLogin.class);
		logIn(account, password);
	}

	@Test
	public void loginPasswordIsChangedWithTheOldOne() {
		settingsOf("pwd1", "13900000101", null);
		openForm(R.id.change_login_pwd, ActivityChangeLoginPwd.class, R.id.oldpwd_layout, ActivityChangeLoginPwdByOldPwd.class);
		changeWithOld("123456", "abcdef", "abcdef");
		waitForToast("修改成功");
		logOutAndIn("pwd1", "abcdef");
	}

	@Test
	public void oldPasswordMustBeRightAndNewOnesLongAndAlike() {
		settingsOf("pwd2", "13900000102", null);
		openForm(R.id.change_login_pwd, ActivityChangeLoginPwd.class, R.id.oldpwd_layout, ActivityChangeLoginPwdByOldPwd.class);
		// The length and match errors are read right after the tap with no wait, so they must be
		// set without a server round trip. Only the wrong old password below is awaited.
		changeWithOld("123456", "abc", "abc");
		assertEquals("密码长度至少6位", text(R.id.changepwd_byoldpwd_errmsg));
		changeWithOld("123456", "abcdef", "abcdeg");
		assertEquals("输入的密码不一致", text(R.id.changepwd_byoldpwd_errmsg));
		changeWithOld("654321", "abcdef", "abcdef");
		waitForText(R.id.changepwd_byoldpwd_errmsg, "原密码错误");
	}

	@Test
	public void anExpiredSessionIsReported() {
		settingsOf("pwd4", "13900000107", null);
		// The session expires after login, so the form opens normally and only the save is
		// refused.
		server.expireSession("pwd4");
		openForm(R.id.change_login_pwd, ActivityChangeLoginPwd.class, R.id.oldpwd_layout, ActivityChangeLoginPwdByOldPwd.class);
		changeWithOld("123456", "abcdef", "abcdef");
		waitForText(R.id.changepwd_byoldpwd_errmsg, "登录已失效,请重新登录");
	}

	@Test
	public void loginPasswordIsChangedWithAnSmsCode() {
		settingsOf("pwd3", "13900000103", null);
		openForm(R.id.change_login_pwd, ActivityChangeLoginPwd.class, R.id.sms_layout, ActivityChangeLoginPwdBySMS.class);
		tap(R.id.get_recode_btn);
		// smsCode reads the code the server sent to this mobile after get_recode_btn asked for it.
		type(R.id.sms_recode_edit, smsCode("13900000103"));
		type(R.id.sms_new_loginpwd_edit, "qwerty");
		type(R.id.sms_new_loginpwd_second_edit, "qwerty");
		tap(R.id.sms_new_loginpwd_save_edit);
		logOutAndIn("pwd3", "qwerty");
	}

	@Test
	public void firstPayPasswordIsSetAndSettingsThenShowIt() {
		settingsOf("pay1", "13900000104", null);
		assertEquals("未设置", text(R.id.issetting_paypwd));
		tap(R.id.change_pay_pwd);
		waitForTop(ActivitySettingPayPwd.class);
		type(R.id.setting_paypwd_first, "888888");
		type(R.id.setting_paypwd_second, "888888");
		tap(R.id.setting_paypwd_save_btn);
		waitForToast("修改成功");
		// A first pay password returns to the personal center, not the settings. The settings are
		// reopened from there to see the label change to 支付密码.
		waitForTop(ActivityPersonalCenter.class);
		host.pump();
		tap(R.id.personal_setting_layout);
		waitForTop(ActivitySetting.class);
		waitForText(R.id.issetting_paypwd, "支付密码");
	}

	@Test
	public void payPasswordIsChangedWithTheOldOne() {
		settingsOf("pay2", "13900000105", "888888");
		openForm(R.id.change_pay_pwd, ActivityChangePayPwd.class, R.id.oldpwd_layout, ActivityChangePayPwdByOldPwd.class);
		changeWithOld("888888", "999999", "999999");
		waitForToast("修改成功");
		waitForTop(ActivitySetting.class);

		openForm(R.id.change_pay_pwd, ActivityChangePayPwd.class, R.id.oldpwd_layout, ActivityChangePayPwdByOldPwd.class);
		// The first change succeeded, so 888888 is now the wrong old password.
		changeWithOld("888888", "777777", "777777");
		waitForText(R.id.changepwd_byoldpwd_errmsg, "原密码错误");
	}

	@Test
	public void payPasswordIsChangedWithAnSmsCode() {
		settingsOf("pay3", "13900000106", "888888");
		openForm(R.id.change_pay_pwd, ActivityChangePayPwd.class, R.id.sms_layout, ActivityChangePayPwdBySMS.class);
		tap(R.id.get_recode_btn);
		type(R.id.sms_recode_edit, smsCode("13900000106"));
		type(R.id.sms_new_loginpwd_edit, "555555");
		type(R.id.sms_new_loginpwd_second_edit, "555555");
		tap(R.id.sms_new_loginpwd_save_edit);
		// Changing the pay password by SMS returns to the settings. The old-password form that
		// follows proves 555555 is now the current one.
		waitForTop(ActivitySetting.class);

		openForm(R.id.change_pay_pwd, ActivityChangePayPwd.class, R.id.oldpwd_layout, ActivityChangePayPwdByOldPwd.class);
		changeWithOld("555555", "666666", "666666");
		waitForToast("修改成功");
	}
}
