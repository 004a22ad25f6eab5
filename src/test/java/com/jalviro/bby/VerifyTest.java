/*
 * Verifies an account's mobile and email from the personal center. overviewOf creates the account
 * with or without a bound mobile and opens the verification overview. reopenOverview goes back to
 * the personal center and into the overview again, so the overview shows the newly verified value.
 */
package com.jalviro.bby;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class VerifyTest extends AppTestCase {

	/** Logs a new account in and opens its verification overview from the personal center. */
	private void overviewOf(String account, String mobile) {
		// An empty mobile means no mobile is bound, which decides whether the mobile entry opens
		// the first-binding screen or the change screen.
		server.addAccount(account, mobile, "123456", null);
		start();
		logIn(account, "123456");
		tap(R.id.user_head_img);
		waitForTop(ActivityPersonalCenter.class);
		tap(R.id.personal_attesta_layout);
		waitForTop(ActivityUSerAttesta.class);
	}

	/** Back to the personal center, which refreshes the user, and into the overview again. */
	private void reopenOverview() {
		waitForTop(ActivityUSerAttesta.class);
		tap(R.id.attesta_back_btn);
		waitForTop(ActivityPersonalCenter.class);
		// The pump gives the personal center's user refresh time to finish before the overview is
		// opened again.
		host.pump();
		tap(R.id.personal_attesta_layout);
		waitForTop(ActivityUSerAttesta.class);
	}

	@Test
	public void aFirstMobileIsBoundWithItsCode() {
		overviewOf("ver1", "");
		// With no bound mobile, the overview shows 未认证.
		assertEquals("未认证", text(R.id.mobile_is_verify));
		tap(R.id.mobile_verify);
		waitForTop(ActivityMobileVerify.class);
		type(R.id.mobileverify_mobile_edit, "13900000201");
		tap(R.id.mobileverify_recode_btn);
		type(R.id.mobileverify_recode_edit, smsCode("13900000201"));
		tap(R.id.mobile_verify_btn);
		reopenOverview();
		waitForText(R.id.mobile_is_verify, "13900000201");
	}

	@Test
	public void theBoundMobileIsChangedAfterBothNumbersAreVerified() {
		overviewOf("ver2", "13900000202");
		tap(R.id.mobile_verify);
		waitForTop(ActivityChangeMobileVerify.class);
		// The bound number is checked first with a code sent to it; only then does the screen for
		// the new number open.
		tap(R.id.changemobile_recode_btn);
		type(R.id.changemobile_recode_edit, smsCode("13900000202"));
		tap(R.id.unbund_mobile_btn);
		waitForTop(ActivityMobileVerifyAgain.class);
		type(R.id.mobileverify_mobile_edit, "13900000203");
		tap(R.id.mobileverify_recode_btn);
		type(R.id.mobileverify_recode_edit, smsCode("13900000203"));
		tap(R.id.mobile_verify_btn);
		reopenOverview();
		waitForText(R.id.mobile_is_verify, "13900000203");
	}

	@Test
	public void anEmailAddressIsVerifiedAndABadOneRefused() {
		overviewOf("ver3", "13900000204");
		tap(R.id.email_verify);
		waitForTop(ActivityEmailVerify.class);
		// A value without the address format is refused with an error text, and the valid address
		// is then accepted.
		type(R.id.email_address, "not-an-address");
		tap(R.id.emailverify_ok);
		waitForText(R.id.emailverify_errmsg, "邮箱地址格式不正确");
		type(R.id.email_address, "ver3@example.com");
		tap(R.id.emailverify_ok);
		reopenOverview();
		waitForText(R.id.email_is_verify, "ver3@example.com");
	}
}
