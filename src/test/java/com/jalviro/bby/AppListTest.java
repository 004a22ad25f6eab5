/*
 * Drives the app-list screen end to end. Each test starts the app through Host, logs in on the
 * login screen, then polls for rows, text, toasts or the top activity while the test platform
 * server supplies accounts and apps. Some tests change the server's apps or the device's network
 * mid-test and then wait for the list to reflect it, by a pull refresh or a reconnect.
 */
package com.jalviro.bby;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppListTest extends AppTestCase {

	@Test
	public void listShowsEachAppWithItsLastMessageAndNewMessageCount() {
		start();
		logIn("demo", "123456");
		// waitForRow lays the list out at 480x4000 and polls until a row's name matches, so the
		// checks below read a fully bound row.
		View row = waitForRow(R.id.app_list, R.id.myapp_name, "天气助手", true);
		assertEquals("早上好,今天晴,适合出行", ((TextView) row.findViewById(R.id.myapp_type)).getText().toString());
		// The count text and the badge's visibility are checked separately, because the text can
		// be set while the icon stays hidden.
		assertEquals("2", ((TextView) row.findViewById(R.id.new_message_vount_text)).getText().toString());
		assertTrue(row.findViewById(R.id.new_message_vount_icon).isShown());
		assertEquals("[配置]", ((TextView) waitForRow(R.id.app_list, R.id.myapp_name, "门禁助手", true)
				.findViewById(R.id.myapp_type)).getText().toString());
	}

	@Test
	public void aUserWithoutAppsSeesTheEmptyState() {
		start();
		// The test expects account tester to have no apps, so the list is hidden and the empty
		// layout is shown instead.
		ActivityMyApp list = logIn("tester", "123456");
		assertTrue(list.findViewById(R.id.null_myapp_layout).isShown());
		assertTrue(!list.findViewById(R.id.app_list).isShown());
	}

	@Test
	public void pullingTheListDownShowsAnAppAddedMeanwhile() {
		start();
		logIn("demo", "123456");
		waitForRow(R.id.app_list, R.id.myapp_name, "天气助手", true);
		// Added after the first load, so the row can only appear through the pull refresh.
		server.addApp("demo", "新的应用", "1");
		// Drags from y 10 to 400 in ten moves over 300 ms, as a finger pulling the list down.
		drag(top().findViewById(R.id.app_list), 10, 400);
		waitForRow(R.id.app_list, R.id.myapp_name, "新的应用", true);
	}

	/** The phone's network comes and goes, as the device tells the apps. */
	private void network(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			// Both mobile and Wi-Fi get the same state, so a check on either type agrees.
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
					connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0,
					connected, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		}
		// The broadcast goes out after the info is set, so receivers that query
		// ConnectivityManager see the new state.
		MyApplication.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void anOfflineBannerShowsWhileTheNetworkIsGoneAndTheListReloadsWhenItComesBack() {
		start();
		final ActivityMyApp list = logIn("demo", "123456");
		network(false);
		waitFor("the offline banner", new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(R.id.off_line_layout).isShown();
			}
		});
		// Added while offline, so the row can only show after the reload that reconnecting
		// triggers.
		server.addApp("demo", "离线时加的应用", "0");
		network(true);
		waitForRow(R.id.app_list, R.id.myapp_name, "离线时加的应用", true);
		assertTrue(!list.findViewById(R.id.off_line_layout).isShown());
	}

	@Test
	public void detailsShowTheAppAndItsPackageRows() {
		start();
		logIn("demo", "123456");
		waitForRow(R.id.app_list, R.id.myapp_name, "家庭相册", true).findViewById(R.id.edit_layout).performClick();
		waitForTop(ActivityMyAppConfigure.class);
		waitForText(R.id.config_app_name, "家庭相册");
		assertEquals("安装包", text(R.id.config_make_origin));
		assertTrue(top().findViewById(R.id.install_app_layout).isShown());
		assertEquals("正常", text(R.id.config_edit_app_instatus));
	}

	@Test
	public void deletingAnAppAfterConfirmingRemovesItFromTheList() {
		// Added before start, so the row is present on the first load.
		server.addApp("demo", "旧应用", "0");
		start();
		logIn("demo", "123456");
		waitForRow(R.id.app_list, R.id.myapp_name, "旧应用", true).findViewById(R.id.edit_layout).performClick();
		waitForTop(ActivityMyAppConfigure.class);
		waitForText(R.id.config_app_name, "旧应用");
		tap(R.id.config_delete_button);
		((android.app.AlertDialog) latestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功");
		waitForTop(ActivityMyApp.class);
		waitForRow(R.id.app_list, R.id.myapp_name, "旧应用", false);
		waitForRow(R.id.app_list, R.id.myapp_name, "天气助手", true);
	}

	@Test
	public void theEditButtonOpensTheWebEditorForTheApp() {
		start();
		logIn("demo", "123456");
		waitForRow(R.id.app_list, R.id.myapp_name, "天气助手", true).findViewById(R.id.edit_layout).performClick();
		waitForTop(ActivityMyAppConfigure.class);
		waitForText(R.id.config_app_name, "天气助手");
		tap(R.id.myapp_app_edit_btn);
		ActivityAppEdit edit = waitForTop(ActivityAppEdit.class);
		// The edit screen receives the app's id in the EDITAPPID extra; -1 would mean the extra is
		// missing.
		assertEquals(1001, edit.getIntent().getIntExtra("EDITAPPID", -1));
	}

	@Test
	public void addingAnAppOpensThePortalWithTheSession() {
		start();
		logIn("demo", "123456");
		tap(R.id.add_app_btn_item);
		ActivityWebView portal = waitForTop(ActivityWebView.class);
		String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) portal.findViewById(R.id.webview)).getLastLoadedUrl();
		// The expected URL is built from the token the app holds after login, hashed with the same
		// tprotocol.MD5.
		assertEquals("https://portal.example/index.php?uid=10001&token=" + tprotocol.MD5(tprotocol.getCurrentUserToken()), url);
	}
}
