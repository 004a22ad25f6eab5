/*
 * Checks the version offer made after login. A newer server version leads to a dialog, a download
 * with a progress dialog, and an install intent handed outside the app. The current version leads
 * to no dialog at all. offer() finds the dialog among those shown so far.
 */
package com.jalviro.bby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTestCase {

	/** The update offer, once it has shown, or null. */
	private AlertDialog offer() {
		// Only an AlertDialog titled 软件更新 counts; before one has shown, the result is null.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && "软件更新".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloadedForInstalling() {
		// Version code 2, named 1.1, is the one the test treats as newer than the installed app.
		server.setLatestVersion(2, "1.1");
		start();
		logIn("demo", "123456");
		waitFor("the update offer", new Callable<Boolean>() {
			public Boolean call() {
				return offer() != null;
			}
		});
		assertEquals("检测到新版本1.1,立即更新吗?", String.valueOf(shadowOf(offer()).getMessage()));
		offer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One pump lets the download dialog with its progress bar show.
		host.pump();
		assertTrue(latestDialog().findViewById(R.id.update_progress) != null);
		waitFor("the installer", new Callable<Boolean>() {
			public Boolean call() {
				// host.outside collects intents the app sends beyond itself; the first one is
				// expected to be the installer.
				return !host.outside.isEmpty();
			}
		});
		Intent install = host.outside.get(0);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must be exactly 200 × 1024 = 204800 bytes long.
		assertEquals(200 * 1024, new File(install.getData().getPath()).length());
	}

	@Test
	public void theCurrentVersionSaysNothing() {
		server.setLatestVersion(1, "1.0");
		start();
		logIn("demo", "123456");
		// Twenty pumps give a version check time to answer; no offer must have shown.
		for (int i = 0; i < 20; i++) {
			host.pump();
		}
		assertNull(offer());
	}
}
