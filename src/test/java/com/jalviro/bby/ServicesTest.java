package com.jalviro.bby;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;

public class ServicesTest extends AppTestCase {

	private boolean isRunning(String process) {
		return T_RuntimeManager.isProcessRunning(MyApplication.getInstance(), process);
	}

	@Test
	public void theServicesRestartEachOtherAndTheNotifyServiceLogsBackIn() {
		start();
		logIn("demo", "123456");
		// The system ends the notification service's process: what it kept in memory is gone.
		host.kill("com.jalviro.bby:ServiceNotify");
		tprotocol.clearlogininfo();
		T_RuntimeManager.isServiceNotifyLoginOK = false;
		assertFalse(T_Protocol.isLoginActive());
		// The core service, which the system keeps restarting, finds its partner gone.
		Robolectric.buildService(ServiceCore.class).create();
		waitFor("the notification service logged in again", new Callable<Boolean>() {
			public Boolean call() {
				return isRunning("com.jalviro.bby:ServiceNotify") && T_Protocol.isLoginActive();
			}
		});

		host.kill("com.jalviro.bby:ServiceCore");
		Robolectric.buildService(ServiceNotify.class).create();
		waitFor("the core service started again", new Callable<Boolean>() {
			public Boolean call() {
				return isRunning("com.jalviro.bby:ServiceCore");
			}
		});
	}
}
