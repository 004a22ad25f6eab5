/*
 * Shows the signed-in user's profile (name, account, address and avatar) read from
 * T_RuntimeManager.userInfo, and lets the user change the name, the address and the avatar. Name
 * and address edits come back through onActivityResult. The new address is then sent to the server
 * on a worker thread, whose reply returns through the handler field. When the activity is started
 * with a "bitmap" extra holding a cropped avatar, onCreate calls finishHeadPic, which saves the
 * image and posts UPDATE_CUTED_HEADIMG. The handler uploads the image on a worker thread and, on
 * GET_PICTUREINPHOTO, copies the local file into the picture cache and shows it. Each server round
 * trip is framed by a SHOW_DIALOG and a DISMISS_DIALOG message sent to T_RuntimeManager.tHandler.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.jalviro.changeimg.ActivityClipHeadPicture;
import com.jalviro.changeimg.CommonUtils;
import com.jalviro.changeimg.Me_ReviseHead;
import com.jalviro.changeimg.PhotoSelectorActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class ActivityPersonalInfo extends Activity implements View.OnClickListener {

	private ImageButton backButton;
	private LinearLayout reNameLayout;
	private LinearLayout getPositionLayout;
	private LinearLayout headImgLayout;
	private RoundImageView headImg;
	private TextView address;

	private TextView uName;
	private TextView uAccount;
	/**
	 * Stays empty until an avatar upload returns a non-null server result; the avatar click passes
	 * it on only when it is non-empty.
	 */
	private String getPictureUrl = "";
	/**
	 * Static handle to the live instance, set in onCreate and reset to null in onDestroy.
	 */
	public static ActivityPersonalInfo PerInstance = null;

	public Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_info);
		context = this;
		PerInstance = this;
		MyApplication.getInstance().addActivity(this);
        // A present byte array means the screen was opened with a cropped avatar; finishHeadPic
        // reads the same extra again from getIntent.
        byte bis[] = getIntent().getByteArrayExtra("bitmap");
        if(null != bis){
            // Balanced by the DISMISS_DIALOG sent when the upload result is handled in case
            // GET_PICTUREINPHOTO.
            T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
            // The message this posts is handled only after onCreate returns, so the views looked
            // up below are in place by the time the handler uses them.
            finishHeadPic();
        }


		address = (TextView) findViewById(R.id.address);
		address.setText(T_RuntimeManager.userInfo.address);
		uName = (TextView) findViewById(R.id.per_name);
		uName.setText(T_RuntimeManager.userInfo.userName);

		uAccount = (TextView) findViewById(R.id.per_account);
		uAccount.setText(T_RuntimeManager.userInfo.userAccount);

		backButton = (ImageButton) findViewById(R.id.per_back_btn);
		backButton.setOnClickListener(this);

		headImg = (RoundImageView) findViewById(R.id.per_img_head);
		headImg.setOnClickListener(this);

		getPositionLayout = (LinearLayout) findViewById(R.id.get_position);
		getPositionLayout.setOnClickListener(this);

		reNameLayout = (LinearLayout) findViewById(R.id.re_name);
		reNameLayout.setOnClickListener(this);

		headImgLayout = (LinearLayout) findViewById(R.id.head_img_layout);
		headImgLayout.setOnClickListener(this);

		// The avatar is fetched through Volley's ImageLoader on the application request queue,
		// with ic_launcher used both while loading and on error.
		ImageLoader mImageLoader = new ImageLoader(MyApplication.mQueue,
				new BitmapCache());
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(headImg,
				R.drawable.ic_launcher, R.drawable.ic_launcher);
		mImageLoader.get(T_RuntimeManager.userInfo.userAvatarurl, listener);

	}

	@Override
	public void onClick(View v) {

		// One Intent is built before the switch; only the cases that open a screen use it.
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.per_back_btn:
			finish();
			break;

		case R.id.re_name:
			intent.setClass(context, ActivityReName.class);
			intent.putExtra("USERNAME", uName.getText().toString());
			// Request code 0 is matched in onActivityResult, which reads the new name from the
			// "ReNameOk" extra.
			startActivityForResult(intent, 0);
			break;

		case R.id.get_position:
			intent.setClass(context, ActivitySelectPosition.class);
			intent.putExtra("SELECTEDPOSITION", address.getText().toString());
			// Request code 1 is matched in onActivityResult, which reads the chosen city from the
			// "cityname" extra and sends it to the server.
			startActivityForResult(intent, 1);
			break;

		case R.id.head_img_layout:
			CommonUtils.launchActivityForResult(ActivityPersonalInfo.this,
					PhotoSelectorActivity.class, 0);
			break;

		case R.id.per_img_head:
			// GETPICURL is added only after an upload in this instance has returned a server
			// result.
			if (!getPictureUrl.equals("")) {
				intent.putExtra("GETPICURL", getPictureUrl);
			}
			intent.setClass(context, ActivityBigHeadPicture.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 0) {
			String reNameOk = data.getExtras().getString("ReNameOk");
			uName.setText(reNameOk);
		}

		if (resultCode == RESULT_OK && requestCode == 1) {
			// Balanced by the DISMISS_DIALOG sent in cases EDITADDRESS_SUCCESS and
			// EDITADDRESS_FAILED of the handler.
			T_RuntimeManager.tHandler
					.sendEmptyMessage(mymessage.SHOW_DIALOG);
			final String getAddress = data.getExtras().getString("cityname");

			// The server call runs off the main thread. On success (PROTOCOL_SUCCESS) it posts
			// EDITADDRESS_SUCCESS with the new address in obj; otherwise it posts
			// EDITADDRESS_FAILED with the error code in arg1.
			new Thread() {
				@Override
				public void run() {
					// Field code 3 is used for the address.
					int ret = T_Protocol.ServiceModifyUserInfo(3, getAddress);
					if (ret == mymessage.PROTOCOL_SUCCESS) {

						Message tt = new Message();
						tt.what = mymessage.EDITADDRESS_SUCCESS;
						tt.obj = getAddress;
						handler.sendMessage(tt);
					} else {
						Message tt = new Message();
						tt.what = mymessage.EDITADDRESS_FAILED;
						tt.arg1 = ret;
						handler.sendMessage(tt);
					}
				}
			}.start();
		}
		
		else if (requestCode == mymessage.GET_CAMERA && resultCode == RESULT_OK) {
			if (data != null) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {// 存储卡是否可用
					DateFormat formatter = new DateFormat();
					// The pattern gives an 8-digit date, an underscore and 6 time digits, so the
					// file name is 15 characters plus ".jpg".
					CharSequence dateString = formatter.format("yyyyMMdd_hhmmss",
							Calendar.getInstance(Locale.CHINA));

					String finame = String.valueOf(dateString) + ".jpg";

					// The "data" extra holds the Bitmap the camera returned.
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					FileOutputStream fout = null;
					File file = new File("/sdcard/cloudteam/");
					if (!file.exists()) {
						file.mkdirs();
					}
					String filename = file.getPath() + "/" + finame;
					Log.e("filename---->", filename);
					try {
						fout = new FileOutputStream(filename);
						// Quality 100 is the highest JPEG quality the Bitmap API accepts.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							if (fout != null) {
								fout.flush();
								fout.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					 // The clip screen gets the saved path through "selectPicture" and is started
					 // without asking for a result.
					 Intent intent = new Intent();
					 intent.setClass(this, ActivityClipHeadPicture.class);
					 intent.putExtra("selectPicture", filename);
					 startActivity(intent);
				} else {
					Toast t = Toast.makeText(getApplicationContext(), "未找到SDK",
							Toast.LENGTH_LONG);
					t.show();
					Log.d("TAG", "sd card unmount");
				}
			}
		}		
		
	}

	/**
	 * 将剪切的图片进行保存并开启子线程进行上传。
	 * 
	 */
	public void finishHeadPic() {
        // When there is no intent, filename stays null and that null is still posted as the
        // UPDATE_CUTED_HEADIMG message.
        String filename = null;
        FileOutputStream fout = null;

        Intent intent = getIntent();
        if(null != intent){
            byte bis[] = intent.getByteArrayExtra("bitmap");
            // The whole byte array is decoded, from offset 0 to its length.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
            DateFormat formatter = new DateFormat();
            CharSequence dateString = formatter.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA));
            String name = String.valueOf(dateString) + ".png";
            // 将截图保存到图片缓存目录中以后方便展示
            File file = new File(T_RuntimeManager.getPictureCachePath());
            if(!file.exists()){
                file.mkdirs();
            }
            filename = file.getPath() + "/" + name;
            try {
                fout = new FileOutputStream(filename);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fout != null) {
                        fout.flush();
                        fout.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

		// The path is posted even when the write failed, so the upload step still runs with that
		// file name.
		Message msg = new Message();
		msg.obj = filename;
		msg.what = mymessage.UPDATE_CUTED_HEADIMG;
		handler.sendMessage(msg);
	}

	/**
	 * Created while the activity is constructed, so its messages run on the main thread, where the
	 * view updates and toasts in every case are made.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 成功修改地址
			case mymessage.EDITADDRESS_SUCCESS:
				T_RuntimeManager.tHandler
						.sendEmptyMessage(mymessage.DISMISS_DIALOG);

				// obj carries the same address string the worker thread sent to the server.
				address.setText((String) msg.obj);
				break;

			// 修改地址失败
			case mymessage.EDITADDRESS_FAILED:
				T_RuntimeManager.tHandler
						.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				Toast.makeText(context,
						T_Protocol.transErrorMsg(msg.arg1),
						Toast.LENGTH_SHORT).show();
				break;

			// 根据图片路径上传到服务器
			case mymessage.UPDATE_CUTED_HEADIMG:
				// 子线程上传头像到服务器
				final String bmpUrl = (String) msg.obj;
				// Uploads on a worker thread, which also tells the profile the new address. It
				// posts GET_PICTUREINPHOTO with the local path and the server's reply packed in a
				// Me_ReviseHead, and the profile update's result in arg1.
				new Thread() {
					@Override
					public void run() {
						Me_ReviseHead mr = new Me_ReviseHead();
						String result = T_HttpConnection.uploadimg(bmpUrl);
						mr.headLocalpath = bmpUrl;
						mr.headResult = result;

						// 上传图片到服务器结束发送信息到主线程
						Message msg = new Message();
						if (result != null) {
							// When the upload returns null, arg1 keeps its default of 0;
							// GET_PICTUREINPHOTO reads arg1 only when headResult is non-null.
							msg.arg1 = T_Protocol.ServiceModifyUserInfo(0, result);
						}
						msg.obj = mr;
						msg.what = mymessage.GET_PICTUREINPHOTO;
						handler.sendMessage(msg);
					}
				}.start();
				break;

			// 子线程上传头像到服务器结束之后发送的消息
			case mymessage.GET_PICTUREINPHOTO:
				// Sent before the result is checked, so the SHOW_DIALOG from onCreate is balanced on
				// success and on failure.
				T_RuntimeManager.tHandler
						.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				Me_ReviseHead mphtot = (Me_ReviseHead) msg.obj;
				Log.e("TAG", "result-->" + mphtot.headResult);
				// 根据上传服务器返回的图片地址来进行通信告诉统一修改服务器
				if (mphtot.headResult != null) {
					// The URL is kept even if the profile update below failed.
					getPictureUrl = mphtot.headResult;
					int ret = msg.arg1;

					if (ret == mymessage.PROTOCOL_SUCCESS) {
						// The cache file name is derived from the server URL; a null name means
						// the image is not copied or shown.
						String picLocalName = T_RuntimeManager
								.getFileNameFormat(mphtot.headResult);
						if (null != picLocalName) {
							String uPath = T_RuntimeManager
									.getPictureCachePath();
							if (null != uPath) {
								// 把本地头像复制到图片缓存目录并显示
								CommonUtils.copyfile(mphtot.headLocalpath,
										uPath + picLocalName, true);

								// The view shows the copy in the cache, not the file that was
								// uploaded.
								headImg.setImageBitmap(CommonUtils
										.decodeFile(uPath + picLocalName));
							}
						}
					} else {
						Toast.makeText(context,
								T_Protocol.transErrorMsg(ret),
								Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(context, "修改失败", Toast.LENGTH_LONG)
							.show();
				}
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Passes this activity as the context on every resume, so the progress dialog driven by
		// tHandler is set up for the screen currently in front.
		T_RuntimeManager.loadProgressAlertDialog(context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static handle and removing the activity from the application list undo the
		// two registrations made in onCreate.
		PerInstance = null;
		MyApplication.getInstance().removePointActivity(this);
	}
}
