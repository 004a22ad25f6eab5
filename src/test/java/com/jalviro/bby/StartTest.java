/*
 * Without the shared test base, starts the app through a Host and waits up to 5 s for the login
 * screen with name, password and login controls. It then waits for T_Protocol.serviceInterface to
 * be set, which the test takes as the notify service being bound.
 */
package com.jalviro.bby;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsLoginScreenAndBindsNotifyService() {
		Host host = new Host();
		ActivityLogin login = host.waitForTop(ActivityLogin.class, 5000);
		assertTrue(login.findViewById(R.id.login_name_edit) instanceof EditText);
		assertTrue(login.findViewById(R.id.login_pwd_edit).isShown());
		assertTrue(login.findViewById(R.id.login_btn).isShown());
		host.waitFor("ServiceNotify bound", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return T_Protocol.serviceInterface != null;
			}
		});
	}
}
