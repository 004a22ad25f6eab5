package com.jalviro.bby;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the app as Android would: Robolectric plays the host (see Host), launches the activity
 * that the manifest names for the launcher, lets it run for a few seconds and writes what the top
 * screen shows to a PNG (system property bby.png, default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host host = new Host();
		for (int i = 0; i < 30; i++) {
			host.pump();
		}
		File png = new File(System.getProperty("bby.png", "target/screen.png"));
		host.screenshot(png);
		System.out.println("screen of " + host.top().getClass().getSimpleName() + " written to " + png.getAbsolutePath());
	}
}
