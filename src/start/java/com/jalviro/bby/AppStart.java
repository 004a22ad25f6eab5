package com.jalviro.bby;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import platform.PlatformServer;

/**
 * Starts the platform server's stand-in (stubs/server) and then the app as Android would: Robolectric plays the host (see Host), launches the activity
 * that the manifest names for the launcher, lets it run for a few seconds and writes what the top
 * screen shows to a PNG (system property bby.png, default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		PlatformServer server = PlatformServer.start(0);
		System.setProperty("bby.server", server.url());
		Host host = new Host();
		for (int i = 0; i < 30; i++) {
			host.pump();
		}
		File png = new File(System.getProperty("bby.png", "target/screen.png"));
		host.screenshot(png);
		System.out.println("screen of " + host.top().getClass().getSimpleName() + " written to " + png.getAbsolutePath());
	}
}
