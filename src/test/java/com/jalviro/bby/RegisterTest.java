/*
 * Walks the sign-up path through the screens, starting each time from the login screen. It fills
 * mobile, account and password, then checks the SMS code on the phone-validation screen and lands
 * back on the login screen. Each field's check is shown in a popup. waitForPopup closes each popup
 * before the test goes on.
 */
package com.jalviro.bby;

import android.widget.PopupWindow;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestCase {

	/**
	 * Every test here begins at the register screen, reached from the login screen's register
	 * button.
	 */
	private void openRegister() {
		start();
		waitForTop(ActivityLogin.class);
		tap(R.id.register_btn);
		waitForTop(ActivityRegister.class);
	}

	/** Waits for the popup with the text and taps its OK button, on the thread that the popup belongs to. */
	private void waitForPopup(final String text) {
		// The wait compares popupText() with the expected message, so a popup carrying a different
		// check's text does not end the wait.
		waitFor("popup " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(popupText());
			}
		});
		// The matched popup is the app's latest popup window, read from its shadow.
		final PopupWindow popup = shadowOf(MyApplication.getInstance()).getLatestPopupWindow();
		popup.getContentView().post(new Runnable() {
			public void run() {
				popup.getContentView().findViewById(R.id.menu_register_ok).performClick();
			}
		});
		// The method returns only once the popup has closed, so the caller's next typing and
		// tapping reach the register screen with no popup left over.
		waitFor("the popup to go", new Callable<Boolean>() {
			public Boolean call() {
				return !popup.isShowing();
			}
		});
	}

	@Test
	public void newAccountIsRegisteredWithAnSmsCodeAndLogsIn() throws InterruptedException {
		openRegister();
		type(R.id.mobile_text, "13900000009");
		type(R.id.account_text, "newuser");
		type(R.id.password_text, "secret1");
		tap(R.id.register_next_btn);
		waitForTop(ActivityRegisterPhoneValidate.class);
		waitForThreadsOf(ActivityRegister.class, "Looper.loop");
		// The validation screen is handed the mobile typed on the register screen.
		assertEquals("13900000009", text(R.id.mobile_number_sms));
		// The code typed is the one smsCode reports for this mobile, so it matches what was
		// issued.
		type(R.id.check_number, smsCode("13900000009"));
		top().findViewById(R.id.register_ok_btn).performClick();
		waitForTop(ActivityLogin.class);
		// Logging in with the new account and password shows the account was created.
		logIn("newuser", "secret1");
	}

	@Test
	public void eachFieldIsCheckedInAPopup() throws InterruptedException {
		// Each step fixes the field that failed before, so the checks surface one by one: a
		// 5-digit mobile, then a 2-letter account, then a 5-character password, then the account
		// demo, which other tests log in with.
		openRegister();
		type(R.id.mobile_text, "12345");
		tap(R.id.register_next_btn);
		waitForPopup("无效的手机号码");
		type(R.id.mobile_text, "13900000008");
		type(R.id.account_text, "ab");
		tap(R.id.register_next_btn);
		waitForPopup("用户名长度不能小于 3 个字符");
		type(R.id.account_text, "abc");
		type(R.id.password_text, "12345");
		tap(R.id.register_next_btn);
		waitForPopup("密码长度不能少于6个字符");
		type(R.id.account_text, "demo");
		type(R.id.password_text, "123456");
		tap(R.id.register_next_btn);
		waitForPopup("账号已被注册");
		waitForThreadsOf(ActivityRegister.class, "Looper.loop");
	}

	@Test
	public void aNewCodeCanBeAskedForAndTheOldOneNoLongerWorks() throws InterruptedException {
		openRegister();
		type(R.id.mobile_text, "13900000007");
		type(R.id.account_text, "another");
		type(R.id.password_text, "secret1");
		tap(R.id.register_next_btn);
		waitForTop(ActivityRegisterPhoneValidate.class);
		// The first code is kept so it can be tried after a second one has been issued.
		final String first = smsCode("13900000007");
		ActivityRegisterPhoneValidate screen = (ActivityRegisterPhoneValidate) top();
		// The wait can run up to 70 s because the link offering a new code appears only once the
		// countdown has ended.
		host.waitFor("the countdown to end", 70000, new Callable<Boolean>() {
			public Boolean call() {
				return text(R.id.identifycode_info).equals("收不到验证码？点击重新获取");
			}
		});
		// Tapping the link opens a dialog whose positive button asks for the new code.
		tap(R.id.identifycode_info);
		((android.app.AlertDialog) latestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// A new code counts as sent once smsCode for the mobile no longer equals the first one.
		waitFor("a second code", new Callable<Boolean>() {
			public Boolean call() {
				return !first.equals(smsCode("13900000007"));
			}
		});
		waitFor("the countdown", new Callable<Boolean>() {
			public Boolean call() {
				return text(R.id.identifycode_info).startsWith("接收短信大约还需要");
			}
		});
		// The old code is typed on purpose: it must be refused with the code-error popup, and only
		// the current code then leads back to login.
		type(R.id.check_number, first);
		screen.findViewById(R.id.register_ok_btn).performClick();
		waitForPopup("验证码错误");
		type(R.id.check_number, smsCode("13900000007"));
		screen.findViewById(R.id.register_ok_btn).performClick();
		waitForTop(ActivityLogin.class);
		waitForThreadsOf(ActivityRegisterPhoneValidate.class, "Looper.loop");
	}

	@Test
	public void theRuleLinkOpensTheLicence() {
		openRegister();
		// The rule link on the register screen opens the licence and terms screen.
		tap(R.id.register_rule);
		waitForTop(ActivityLicenseAndTermsOfService.class);
	}
}
