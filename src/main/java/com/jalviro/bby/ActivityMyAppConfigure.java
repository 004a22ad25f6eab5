/*
 * Shows the details of one cloud app, picked by the integer extra in the starting intent, and lets
 * the user delete that app or open it in the editor. Each onResume shows the shared progress
 * dialog through T_RuntimeManager.tHandler and starts a worker thread that runs getappDetails.
 * That method queries the remote service and posts one result code to handler, which runs on the
 * main thread, hides the dialog and fills in or hides the views. Deletion takes the same route:
 * the confirm dialog starts a thread whose outcome also goes through handler. The info field is
 * written by the worker and later read by handler and by the delete thread.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;

public class ActivityMyAppConfigure extends Activity implements OnClickListener{
	
	private Context context;
	
	private ImageButton backButton;
	
	private Button deleteButton;
	
	private ImageView appImgurl;
	
	private TextView appName, appAbstract, appSize, appMakeTime, appLastUpdateTime;
	
	private TextView makeOrigin, superveneNum, loginNum, inDate, inStatus;
	
	/**
	 * Read from the "APPIDDETAILS" extra; -1 means none was given, and onResume then reports empty
	 * details without calling the service.
	 */
	private int appid;
	
	/**
	 * Assigned on the worker thread before GETAPPDETAILSINFO_SUCCESS is posted, so handler reads
	 * it only after it is set; deletion takes its id from here rather than from appid.
	 */
	private MyAppDetailsInfo info;
	
	private TextView getDetailsErrMsg;
	
	private ScrollView scrollView;
	
	/**
	 * True only when the loaded source is 1; it decides whether the install-package rows are
	 * shown.
	 */
	private boolean isShowother = false;
	
	private String appOrigin;
	
	private LinearLayout installAppLayout;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_myapp_configure);
		context = this;
		MyApplication.getInstance().addActivity(this);
		
		appid = getIntent().getIntExtra("APPIDDETAILS", -1);
		
		scrollView = (ScrollView) findViewById(R.id.whole_app_details);
		// Details stay hidden until a successful load reveals them, so empty fields are never on
		// screen.
		scrollView.setVisibility(View.GONE);
		getDetailsErrMsg = (TextView) findViewById(R.id.get_details_errmsg);
		
		appImgurl = (ImageView) findViewById(R.id.config_app_img);
		
		backButton = (ImageButton) this.findViewById(R.id.myapp_config_back_btn);
		backButton.setOnClickListener(this);
		
		deleteButton = (Button) findViewById(R.id.config_delete_button);
		deleteButton.setOnClickListener(this);
		findViewById(R.id.myapp_app_edit_btn).setOnClickListener(this);
		
		appName = (TextView) findViewById(R.id.config_app_name);
		appAbstract = (TextView) findViewById(R.id.config_abstract);
		appSize = (TextView) findViewById(R.id.config_size);
		appMakeTime = (TextView) findViewById(R.id.config_make_time);
		appLastUpdateTime = (TextView) findViewById(R.id.config_last_upedatetime);
		makeOrigin = (TextView) findViewById(R.id.config_make_origin);
		
		superveneNum = (TextView) findViewById(R.id.config_edit_app_bingfa);
		loginNum = (TextView) findViewById(R.id.config_edit_app_login);
		inDate = (TextView) findViewById(R.id.config_edit_app_indate);
		inStatus = (TextView) findViewById(R.id.config_edit_app_instatus);
		
		installAppLayout = (LinearLayout) findViewById(R.id.install_app_layout);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.myapp_config_back_btn:
			this.finish();
			break;
		case R.id.config_delete_button:
			deleteSureDialog();
			break;
		case R.id.myapp_app_edit_btn:
			// Because onResume reloads the details, changes made in the editor appear on return.
			startActivity(new Intent(context, ActivityAppEdit.class).putExtra("EDITAPPID", appid));
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the editor, so the details are always
		// fetched again.
		T_RuntimeManager.loadProgressAlertDialog(context);
		// Every result path in handler, and onPause, sends DISMISS_DIALOG back, so this message stays
		// paired whatever the outcome.
		T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
		if (appid != -1) {
			// The remote call runs off the main thread; its result comes back only as a message to
			// handler.
			new Thread() {
				public void run() {
					getappDetails(appid);
				}
			}.start();
		} else {
			handler.sendEmptyMessage(mymessage.GETAPPDETAILSINFO_NULL);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// This balances the SHOW_DIALOG from onResume when the screen is left before a result arrives.
		T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
	}
	
	/**
	 * Asks for confirmation; only the positive button starts the delete, and the negative one just
	 * closes the dialog.
	 */
	private void deleteSureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确定删除该应用?");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each path in the thread below posts exactly one DELETE_APP result, and handler
				// dismisses this dialog on either result.
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
				new Thread() {
					public void run() {
						int ret = 0;
						try {
							// info.appid is parsed as an int, so a non-numeric id falls into the
							// NumberFormatException branch and is reported as a failed delete.
							ret = T_Protocol.serviceInterface.cloudappoperate(Integer.parseInt(info.appid), 2);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = mymessage.DELETE_APP_FAILED;
							handler.sendMessage(msg);
							return;
						} catch (RemoteException e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = mymessage.DELETE_APP_FAILED;
							handler.sendMessage(msg);
							return;
						}
						Log.e("delete_app", "ret:" + ret);
						// the service answers PROTOCOL_SUCCESS when the deletion succeeded
						if (ret == mymessage.PROTOCOL_SUCCESS) {
							handler.sendEmptyMessage(mymessage.DELETE_APP_SUCCESS);
						} else {
							Message msg = new Message();
							msg.what = mymessage.DELETE_APP_FAILED;
							handler.sendMessage(msg);
						}
					}
				}.start();
				// The confirm dialog closes at once while the thread keeps running; its outcome
				// arrives later through handler.
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();;
			}
		});
		builder.create().show();
	}
	
	/**
	 * Runs on a worker thread and maps the service reply to one message: a RemoteException or an
	 * "Err:" prefix gives FAILED, exactly "[]" gives NULL, a null parse gives
	 * PARSE_APPDETAILS_FAILED, and otherwise info is stored and SUCCESS is posted. For example,
	 * "[]" shows the empty-details text.
	 */
	public void getappDetails(int appid) {
		String ret = null;
		try {
			ret = T_Protocol.serviceInterface.getcloudappdetails(appid);
		} catch (RemoteException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = mymessage.GETAPPDETAILSINFO_FAILED;
			handler.sendMessage(msg);
			return;
		}
		if (ret.startsWith("Err:")) {
			Message msg = new Message();
			msg.what = mymessage.GETAPPDETAILSINFO_FAILED;
			handler.sendMessage(msg);
		} else {
			if (!ret.equals("[]")) {
				info = T_RuntimeManager.myappDetailsParseJSONArray(ret);
				if (info != null) {
					handler.sendEmptyMessage(mymessage.GETAPPDETAILSINFO_SUCCESS);
				} else {
					handler.sendEmptyMessage(mymessage.PARSE_APPDETAILS_FAILED);
				}
			} else {
				handler.sendEmptyMessage(mymessage.GETAPPDETAILSINFO_NULL);
			}
		}
	}

	/**
	 * Built as a field while the activity is constructed on the main thread, so its messages are
	 * handled on that thread and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case mymessage.DELETE_APP_SUCCESS:
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
				// After a successful delete the screen closes, since the app it showed no longer
				// exists.
				finish();
				break;
			case mymessage.DELETE_APP_FAILED:
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				Toast.makeText(context, "删除APP失败!", Toast.LENGTH_SHORT).show();
				break;
			case mymessage.GETAPPDETAILSINFO_SUCCESS:
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				getDetailsErrMsg.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				
				// Source "0" hides the install section and "1" shows it; any other value also
				// hides it. The value must parse as an int here.
				switch (Integer.parseInt(info.source)) {
				case 0:
					appOrigin = "频道应用";
					isShowother = false;
					break;
				case 1:
					appOrigin = "安装包";
					isShowother = true;
					break;
				default:
					isShowother = false;
					break;
				}
				if (isShowother) {
					installAppLayout.setVisibility(View.VISIBLE);
					// A count of "0" is shown as the default label instead of the number; the same
					// holds for the login count below.
					if (info.bingfanum.equals("0")) {
						superveneNum.setText("默认");
					} else {
						superveneNum.setText(info.bingfanum);
					}
					if (info.loginnum.equals("0")) {
						loginNum.setText("默认");
					} else {
						loginNum.setText(info.loginnum);
					}
					inDate.setText(info.indate);
					// Only "0" and "1" set the status text; any other value leaves the text as it
					// was.
					if (info.locationstatus.equals("0")) {
						inStatus.setText("到期");
					} else if (info.locationstatus.equals("1")) {
						inStatus.setText("正常");
					}
					
				} else {
					installAppLayout.setVisibility(View.GONE);
				}
				
				makeOrigin.setText(appOrigin);
				appName.setText(info.appname);
				appAbstract.setText(info.intro);
				// The size text is parsed as a long in bytes and passed to getFileSize for
				// display.
				appSize.setText(T_RuntimeManager.getFileSize(Long.parseLong(info.filesize)));
				appMakeTime.setText(info.createdate);
				appLastUpdateTime.setText(info.updatedate);
				// A new ImageLoader and BitmapCache are made on each load; ic_launcher is shown
				// while the image loads and if it fails.
				ImageLoader mImageLoader = new ImageLoader(MyApplication.mQueue, new BitmapCache());
				ImageListener listener = ImageLoader.getImageListener(appImgurl, R.drawable.ic_launcher, R.drawable.ic_launcher);
				mImageLoader.get(info.imgurl, listener);
				break;
			case mymessage.PARSE_APPDETAILS_FAILED:
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				scrollView.setVisibility(View.GONE);
				getDetailsErrMsg.setVisibility(View.VISIBLE);
				getDetailsErrMsg.setText("解析应用详情失败");
				Toast.makeText(context, "解析应用详情失败", Toast.LENGTH_LONG).show();
				break;
			case mymessage.GETAPPDETAILSINFO_NULL:
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				scrollView.setVisibility(View.GONE);
				getDetailsErrMsg.setVisibility(View.VISIBLE);
				getDetailsErrMsg.setText("应用详情为空");
				Toast.makeText(context, "应用详情为空", Toast.LENGTH_LONG).show();
				break;
			// Unlike the empty and parse cases, this only shows a toast; the views keep their
			// current visibility.
			case mymessage.GETAPPDETAILSINFO_FAILED:
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				Toast.makeText(context, "获取应用详情失败!", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate, so the application's activity list drops this
		// screen.
		MyApplication.getInstance().removePointActivity(this);
	}
}
