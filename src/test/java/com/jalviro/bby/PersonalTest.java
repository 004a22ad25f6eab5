/*
 * Tests the personal center: name and balance, renaming, choosing an address by province and city
 * or by GPS, and avatars taken from the gallery or the camera, clipped and uploaded. The balance
 * screen leads to recharge and consume records that page by footer taps and pulls, and the tests
 * also cover empty and failing lists, the cloud summary and the settings links. center logs in and
 * opens the center from the avatar, and balance and info go one step further. count counts the
 * list rows whose label starts with a prefix, and the record tests use it to check how many pages
 * have loaded.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalTest extends AppTestCase {

	/** Logs an account in and opens its personal center from the avatar on the app list. */
	private ActivityPersonalCenter center(String account) {
		start();
		logIn(account, "123456");
		tap(R.id.user_head_img);
		return waitForTop(ActivityPersonalCenter.class);
	}

	/** Opens the account's balance screen from its personal center. */
	private void balance(String account) {
		center(account);
		tap(R.id.personal_balance_layout);
		waitForTop(ActivityBalance.class);
	}

	private ActivityPersonalInfo info(String account) {
		center(account);
		tap(R.id.personal_user_img);
		return waitForTop(ActivityPersonalInfo.class);
	}

	/**
	 * Only children currently laid out in the list are looked at. A child without the label, or
	 * with another prefix, adds 0; ten loaded records dated 2015 give 10 for the prefix "2015-".
	 */
	private int count(int listId, final int textId, String prefix) {
		row(listId, textId, "");
		ListView list = (ListView) top().findViewById(listId);
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			View label = list.getChildAt(i).findViewById(textId);
			n += label instanceof TextView && ((TextView) label).getText().toString().startsWith(prefix) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void theCenterShowsTheUsersNameAndBalance() {
		center("demo");
		waitForText(R.id.personal_user_name, "演示用户");
		// The balance is shown with two decimals and the 云币 suffix.
		waitForText(R.id.personal_user_balance, "1925.00云币");
	}

	@Test
	public void aNewNameIsSavedAndShown() {
		server.addAccount("per1", "13900000401", "123456", null);
		info("per1");
		tap(R.id.re_name);
		waitForTop(ActivityReName.class);
		type(R.id.rename_edit, "新名字");
		tap(R.id.rename_save_btn);
		waitForTop(ActivityPersonalInfo.class);
		waitForText(R.id.per_name, "新名字");
		tap(R.id.per_back_btn);
		waitForTop(ActivityPersonalCenter.class);
		waitForText(R.id.personal_user_name, "新名字");
	}

	@Test
	public void theAddressIsPickedFromProvinceAndCityAndTheOldOneSplitAtItsDot() {
		info("demo");
		// The address is stored as province and city joined by a dot. The selector opens with 广东
		// picked and its city list opens with 深圳, so the old value is split at the dot.
		assertEquals("广东.深圳", text(R.id.address));
		tap(R.id.get_position);
		waitForTop(ActivitySelectPosition.class);
		assertEquals("广东", text(R.id.selected_position));
		tap(R.id.selected_position);
		waitForTop(com.jalviro.position.ActivityCityList.class);
		assertEquals("深圳", text(R.id.selected_city_position));
		host.back();
		waitForTop(ActivitySelectPosition.class);
		View province = waitForRow(R.id.position_list, R.id.item_position, "浙江", true);
		ListView list = (ListView) top().findViewById(R.id.position_list);
		// performItemClick needs the row's adapter position, which getPositionForView supplies.
		list.performItemClick(province, list.getPositionForView(province), 0);
		waitForTop(com.jalviro.position.ActivityCityList.class);
		View city = waitForRow(R.id.listview_city, R.id.item_position, "杭州", true);
		ListView cities = (ListView) top().findViewById(R.id.listview_city);
		cities.performItemClick(city, cities.getPositionForView(city), 0);
		waitForTop(ActivityPersonalInfo.class);
		waitForText(R.id.address, "浙江.杭州");
	}

	@Test
	public void theGpsPlaceAnswersOnceTheDeviceFindsItself() {
		server.addAccount("per5", "13900000405", "123456", null);
		info("per5");
		LocationManager locations = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		// With no last known network location, the screen has to wait for a live fix.
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		tap(R.id.get_position);
		final ActivitySelectPosition screen = waitForTop(ActivitySelectPosition.class);
		// provider is set once the screen has asked for updates; the simulated fix must come from
		// that provider.
		waitFor("a location provider", new Callable<Boolean>() {
			public Boolean call() {
				return screen.provider != null;
			}
		});
		shadowOf(locations).simulateLocation(new Location(screen.provider));
		waitFor("the GPS place to answer", new Callable<Boolean>() {
			public Boolean call() {
				// The GPS entry is tapped on each poll while the screen is still open, until a tap
				// finds the place and returns to the info screen.
				if (top() == screen) {
					tap(R.id.gps_position);
				}
				return top() instanceof ActivityPersonalInfo;
			}
		});
	}

	/**
	 * Writes a 200 by 200 PNG of one color into the external cache directory and returns its path.
	 */
	private String picture(String name, int color) throws Exception {
		File file = new File(MyApplication.getInstance().getExternalCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	@Test
	public void aPictureFromTheGalleryIsClippedUploadedAndShown() throws Exception {
		// The phone's gallery holds one picture.
		final String path = picture("gallery.png", 0xFF3366CC);
		// Every query to MediaStore then returns a single row, whose DATA column holds the written
		// picture's path.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
				MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
				cursor.addRow(new Object[] {path});
				return cursor;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		server.addAccount("per2", "13900000402", "123456", null);
		info("per2");
		tap(R.id.head_img_layout);
		waitForTop(com.jalviro.changeimg.PhotoSelectorActivity.class);
		android.widget.GridView photos = (android.widget.GridView) top().findViewById(R.id.gv_photos_ar);
		// Position 1 is the first gallery picture; position 0 starts the camera, as the next test
		// shows.
		photos.performItemClick(null, 1, 1);
		waitForTop(com.jalviro.changeimg.ActivityClipHeadPicture.class);
		tap(R.id.sure);
		final ActivityPersonalInfo shown = waitForTop(ActivityPersonalInfo.class);
		waitFor("the uploaded avatar", new Callable<Boolean>() {
			public Boolean call() {
				// The avatar URL only starts with the server's /files/ path once the upload has
				// been answered.
				return T_RuntimeManager.userInfo != null && T_Protocol.ServiceGetUserInfo().userAvatarurl.startsWith(server.url() + "/files/");
			}
		});
		tap(R.id.per_img_head);
		ActivityBigHeadPicture big = waitForTop(ActivityBigHeadPicture.class);
		assertTrue(big.getIntent().getStringExtra("GETPICURL").startsWith(server.url() + "/files/"));
	}

	@Test
	public void aPhotoFromTheCameraIsClippedAndUploaded() throws Exception {
		server.addAccount("per3", "13900000403", "123456", null);
		info("per3");
		tap(R.id.head_img_layout);
		waitForTop(com.jalviro.changeimg.PhotoSelectorActivity.class);
		((android.widget.GridView) top().findViewById(R.id.gv_photos_ar)).performItemClick(null, 0, 0);
		waitForTop(ActivityPersonalInfo.class);
		// Starting the camera is recorded in host.outside; answerOutside then returns the photo as
		// the "data" extra, as a capture result.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, host.outside.get(host.outside.size() - 1).getAction());
		Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF44AA44);
		host.answerOutside(Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitForTop(com.jalviro.changeimg.ActivityClipHeadPicture.class);
		// Confirming the clip inside whileServerBusy leaves the upload pending while the info
		// screen comes back.
		whileServerBusy(new Runnable() {
			public void run() {
				tap(R.id.sure);
				waitForTop(ActivityPersonalInfo.class);
			}
		});
		waitForThreadsOf(ActivityPersonalInfo.class, ActivityPersonalInfo.class.getName());
		// Its threads are waited for first, and one pump without waiting then delivers the
		// upload's answer on the main thread.
		withoutWaiting("the uploaded avatar's answer", new Runnable() {
			public void run() {
				host.pump();
			}
		});
		waitFor("the uploaded avatar", new Callable<Boolean>() {
			public Boolean call() {
				return T_Protocol.ServiceGetUserInfo().userAvatarurl.startsWith(server.url() + "/files/");
			}
		});
	}

	@Test
	public void aFailedUploadChangesNothing() throws Exception {
		server.addAccount("per4", "13900000404", "123456", null);
		info("per4");
		tap(R.id.head_img_layout);
		waitForTop(com.jalviro.changeimg.PhotoSelectorActivity.class);
		((android.widget.GridView) top().findViewById(R.id.gv_photos_ar)).performItemClick(null, 0, 0);
		waitForTop(ActivityPersonalInfo.class);
		Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
		host.answerOutside(Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitForTop(com.jalviro.changeimg.ActivityClipHeadPicture.class);
		// The session expires before the clip is confirmed, so the upload is refused and the toast
		// reports failure.
		server.expireSession("per4");
		tap(R.id.sure);
		waitForToast("修改失败");
	}

	@Test
	public void rechargeRecordsComeTenAtATimeGroupedByMonthUntilTheEnd() throws InterruptedException {
		balance("demo");
		tap(R.id.recharge_record_layout);
		waitForTop(ActivityRechargeRecord.class);
		waitForRow(R.id.recharge_record_list, R.id.recharge_time, "2015-06-17 09:10:28", true);
		// The first page holds ten records, and one 4月 header shows that the rows are grouped by
		// month.
		assertEquals(10, count(R.id.recharge_record_list, R.id.recharge_time, "2015-"));
		assertEquals(1, count(R.id.recharge_record_list, R.id.recharge_month, "4月"));
		// The footer loads the next ten: 20 records with one header each for 4月 and 3月. The next
		// load brings 25, and one more reports the end.
		tapWithoutWaiting(R.id.xlistview_footer_content);
		waitForRow(R.id.recharge_record_list, R.id.recharge_time, "2015-03-13 09:35:45", true);
		assertEquals(20, count(R.id.recharge_record_list, R.id.recharge_time, "2015-"));
		assertEquals(1, count(R.id.recharge_record_list, R.id.recharge_month, "4月"));
		assertEquals(1, count(R.id.recharge_record_list, R.id.recharge_month, "3月"));
		top().findViewById(R.id.xlistview_footer_content).performClick();
		waitForRow(R.id.recharge_record_list, R.id.recharge_time, "2015-03-05 09:14:40", true);
		assertEquals(25, count(R.id.recharge_record_list, R.id.recharge_time, "2015-"));
		top().findViewById(R.id.xlistview_footer_content).performClick();
		waitForToast("已经到底了");
		// The detail of a record shows its amount signed, and this recharge is +100.00.
		View first = row(R.id.recharge_record_list, R.id.recharge_time, "2015-06-14 19:15:25");
		ListView list = (ListView) top().findViewById(R.id.recharge_record_list);
		list.performItemClick(first, list.getPositionForView(first), 0);
		waitForTop(ActivityRechargeDetailed.class);
		assertEquals("+100.00", text(R.id.recharge_detail_money));
	}

	@Test
	public void consumeRecordsPageOnInOrderAndOpenTheirDetail() throws InterruptedException {
		balance("demo");
		tap(R.id.consume_record_layout);
		waitForTop(ActivityConsumeRecord.class);
		waitForRow(R.id.recharge_record_list, R.id.recharge_time, "2015-06-27 18:49:06", true);
		assertEquals(10, count(R.id.recharge_record_list, R.id.recharge_time, "2015-"));
		withoutWaiting("pulling to refresh", new Runnable() {
			public void run() {
				// Dragging down from 10 to 400 pulls to refresh; no newer records exist, so the
				// list stays and a toast says so.
				drag(top().findViewById(R.id.recharge_record_list), 10, 400);
			}
		});
		waitForToast("没有记录");
		top().findViewById(R.id.xlistview_footer_content).performClick();
		View oldest = waitForRow(R.id.recharge_record_list, R.id.recharge_time, "2015-03-24 05:06:28", true);
		assertEquals(15, count(R.id.recharge_record_list, R.id.recharge_time, "2015-"));
		// The older record sits lower in the list, so records page on in time order from newest.
		assertTrue(oldest.getTop() > row(R.id.recharge_record_list, R.id.recharge_time, "2015-06-27 18:49:06").getTop());
		ListView list = (ListView) top().findViewById(R.id.recharge_record_list);
		list.performItemClick(oldest, list.getPositionForView(oldest), 0);
		waitForTop(ActivityConsumeDetailed.class);
		assertEquals("-15", text(R.id.recharge_detail_money));
	}

	@Test
	public void aNewUsersEmptyRecordsEndAtOnce() {
		server.addAccount("per6", "13900000406", "123456", null);
		balance("per6");
		// Both record screens use the same layout ids, so one loop checks each in turn.
		for (int records : new int[] {R.id.recharge_record_layout, R.id.consume_record_layout}) {
			tap(records);
			waitForToast("没有记录");
			// Dragging up from 400 to 10 asks for more; with no records at all this ends at once.
			drag(top().findViewById(R.id.recharge_record_list), 400, 10);
			waitForToast("已经到底了");
			tap(R.id.recharge_record_back_btn);
			waitForTop(ActivityBalance.class);
		}
	}

	@Test
	public void aFailedRefreshCanBePulledAgain() {
		balance("demo");
		tap(R.id.recharge_record_layout);
		waitForRow(R.id.recharge_record_list, R.id.recharge_time, "2015-06-17 09:10:28", true);
		server.expireSession("demo");
		for (int pull = 1; pull <= 2; pull++) {
			// The toast count is taken before each pull. Each pull must add a toast, which shows
			// that a second refresh is accepted after the first one failed.
			final int shown = ShadowToast.shownToastCount();
			drag(top().findViewById(R.id.recharge_record_list), 10, 400);
			waitFor("the failed refresh's toast", new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.shownToastCount() > shown;
				}
			});
		}
	}

	@Test
	public void cloudConfigShowsStorageChannelsAndInstalls() {
		center("demo");
		tap(R.id.personal_cloudconfig_layout);
		waitForTop(ActivityCloudConfig.class);
		// The cloud summary shows used against maximum counts and the number of installed apps;
		// for storage only the total, 10.00G, is fixed.
		waitForText(R.id.cloudmaxcount, "2个/5个");
		assertEquals("1个", text(R.id.appconfig_installcount));
		assertTrue(text(R.id.cloudtotalsize).endsWith("/10.00G"));
	}

	@Test
	public void settingsLeadToThePasswordPayPasswordAndNoticeScreens() {
		center("demo");
		tap(R.id.personal_setting_layout);
		waitForTop(ActivitySetting.class);
		tap(R.id.change_login_pwd);
		waitForTop(ActivityChangeLoginPwd.class);
		// Going back after each link returns to the settings, so the next row can be tapped;
		// logout ends on the login screen.
		host.back();
		tap(R.id.change_pay_pwd);
		waitForTop(ActivitySettingPayPwd.class);
		host.back();
		tap(R.id.new_msg_notice);
		waitForTop(ActivitySetNewMsgNotice.class);
		host.back();
		tap(R.id.app_exit_layout);
		waitForTop(ActivityLogin.class);
	}
}
