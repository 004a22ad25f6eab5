/*
 * Runs the SMS verification step of sign-up: onCreate reads the account, mobile and password
 * extras and starts a 60-second countdown thread. It also builds the progress dialog and registers
 * an SMS observer that copies a six-digit code from the newest matching inbox message into the
 * input field. Submitting or re-requesting a code runs a protocol call on a worker thread that
 * gets its own Looper. Every view and dialog change from those threads goes through the shared
 * main-thread handler. A failure shows a popup whose dismissal quits that worker's looper.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityRegisterPhoneValidate extends Activity implements
		View.OnClickListener {

	/**
	 * Filled from the launching intent's extras; password is only sent again when a new code is
	 * requested.
	 */
	private String account, mobile, password;
	private ImageButton phoneValidateBack;
	private EditText checkNumber;

	// 手机短信获取验证码
	private TextView receiveSMSMobile, identifyCodeInfo;
	/**
	 * onClick compares the label text with this exact string, so a tap re-requests a code only
	 * after the countdown has put it back on the label.
	 */
	private final String identifyInfo = "收不到验证码？点击重新获取";

	// 验证码提交进度框
	private AlertDialog alertDialog;

	RegisterPopupWindow menuWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_phone_validate);
		MyApplication.getInstance().addActivity(this);

		// Safe before the views are looked up, because the handler runs its messages on the main
		// thread only after onCreate returns, when identifyCodeInfo is already set.
		showReSendCodeTime();

		// 初始化进度dialog
		registerCheckLoad();
		// 获取激活用户参数
		Intent intent = getIntent();
		account = intent.getStringExtra("ACCOUNTINFO");
		mobile = intent.getStringExtra("MOBILEPHONE");
		password = intent.getStringExtra("PASSWORDINFO");

		phoneValidateBack = (ImageButton) findViewById(R.id.phone_validate_btn);
		phoneValidateBack.setOnClickListener(this);

		checkNumber = (EditText) findViewById(R.id.check_number);
		receiveSMSMobile = (TextView) findViewById(R.id.mobile_number_sms);
		receiveSMSMobile.setText(mobile);
		identifyCodeInfo = (TextView) findViewById(R.id.identifycode_info);
		identifyCodeInfo.setOnClickListener(this);

		conObserver = new SmsContent(new Handler());
		mContentResolver = getContentResolver();
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, conObserver);
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.register_ok_btn:
			new Thread() {
				public void run() {
					// The looper keeps this worker alive while registerCodeErrMenu's popup is
					// open; on success quit() is called before loop(), so loop() returns at once
					// and the thread ends.
					Looper.prepare();
					handler.sendEmptyMessage(mymessage.SHOW_REGISTERDIALOG);
					int regCode = T_Protocol.mobileRegisterValidate(account,
							mobile, checkNumber.getText().toString());

					if (mymessage.PROTOCOL_SUCCESS == regCode) {
						Intent intent = new Intent();
						intent.setClass(ActivityRegisterPhoneValidate.this,
								ActivityLogin.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						handler.sendEmptyMessage(mymessage.DISMISS_REGISTERDIALOG);
						Looper.myLooper().quit();
					} else {
						handler.sendEmptyMessage(mymessage.DISMISSDIALOG_ERRINFO);
						registerCodeErrMenu("注册失败",
								T_Protocol.transErrorMsg(regCode));
					}
					Looper.loop();
				}
			}.start();

			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops SMS callbacks that would otherwise keep writing to this screen's views.
		getContentResolver().unregisterContentObserver(conObserver);
		MyApplication.getInstance().removePointActivity(this);
	}

	/**
	 * Built on the main thread, this is the only place the worker threads' requests reach views;
	 * the three dismiss cases do the same thing and differ only in which path sent them.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case mymessage.REGISTER_GET_CODE:
				// arg1 holds the seconds left, from 60 down to 0.
				identifyCodeInfo.setText("接收短信大约还需要" + msg.arg1 + "秒钟");
				identifyCodeInfo.setTextColor(Color.BLACK);
				break;
			case mymessage.REGISTER_RESTART_GET_CODE:
				identifyCodeInfo.setText(identifyInfo);
				identifyCodeInfo.setTextColor(Color.rgb(47, 140, 220));
				break;
			case mymessage.SHOW_REGISTERDIALOG:
				alertDialog.show();
				break;
			case mymessage.DISMISS_REGISTERDIALOG:
				alertDialog.dismiss();
				break;
			case mymessage.DISMISSDIALOG_ERRINFO:
				alertDialog.dismiss();
				break;
			case mymessage.DISMISSDIALOG_CODEINFO:
				alertDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts 61 ticks one second apart (60, 59 … 0), then the restart message, so the re-request
	 * text returns about 61 seconds after the call.
	 */
	public void showReSendCodeTime() {
		new Thread() {
			@Override
			public void run() {
				for (int i = 60; i >= 0; i--) {
					Message msg = new Message();
					msg.what = mymessage.REGISTER_GET_CODE;
					msg.arg1 = i;
					handler.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(mymessage.REGISTER_RESTART_GET_CODE);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_validate_btn:
			finish();
			break;
		case R.id.identifycode_info:
			// While the countdown text is showing, a tap does nothing.
			if (identifyCodeInfo.getText().toString().equals(identifyInfo)) {
				new AlertDialog.Builder(this).setPositiveButton("重新获取验证码",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new Thread() {
									public void run() {
										Looper.prepare();
										handler.sendEmptyMessage(mymessage.SHOW_REGISTERDIALOG);
										// 获取验证码
										int regRet = T_Protocol.mobileRegister(
												account, mobile, password);
										if (regRet == mymessage.PROTOCOL_SUCCESS) {
											// Restarting the countdown replaces the label text, so
											// further taps are ignored until it runs out again.
											showReSendCodeTime();
											handler.sendEmptyMessage(mymessage.DISMISSDIALOG_ERRINFO);
											Looper.myLooper().quit();
										} else {
											handler.sendEmptyMessage(mymessage.DISMISSDIALOG_CODEINFO);
											registerCodeErrMenu("请求失败",
													T_Protocol
															.transErrorMsg(regRet));
										}
										Looper.loop();
									}
								}.start();
							}
						}).show();
			}

			break;
		}
	}

	/***
	 * 注册中 进度
	 */
	public void registerCheckLoad() {
		// Created once here and then only shown or dismissed through handler messages.
		alertDialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.login_progress,
				null);
		TextView loadTitle = (TextView) view.findViewById(R.id.textView1);
		loadTitle.setText("正在提交，请稍后...");
		alertDialog.setView(view);
		Window window = alertDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// An alpha of 0.6 makes the whole dialog window partly see-through.
		lp.alpha = 0.6f;
		window.setAttributes(lp);
		alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
	            WindowManager.LayoutParams.WRAP_CONTENT);
	}

	// 注册激活验证码异常
	public void registerCodeErrMenu(String errName, String errInfo) {
		// 实例化RegisterPopupWindow
		menuWindow = new RegisterPopupWindow(this, itemsOnClick, errName,
				errInfo);
		// 显示窗口
		menuWindow.showAtLocation(
				(View) findViewById(R.id.register_menu), Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
		// The popup lives on the worker thread that shows it; once it is gone, that thread's
		// looper has nothing left to run and quits.
		final Looper looper = Looper.myLooper();
		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				looper.quit();
			}
		});
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_register_ok:
				// Dismissing fires the listener set in registerCodeErrMenu, which quits the worker
				// looper that showed the popup.
				menuWindow.dismiss();
				break;
			}
		}
	};

	/**
	 * Assigned in onCreate before the observer is registered, so onChange never sees it null.
	 */
	private ContentResolver mContentResolver = null;
	private ContentObserver conObserver;

	class SmsContent extends ContentObserver {
		private Cursor cursor = null;

		public SmsContent(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// 读取收件箱中最新的短信
			cursor = mContentResolver.query(Uri.parse("content://sms/inbox"),
					new String[] { "_id", "address", "read", "body" }, null,
					null, "_id desc");
			// Rows are sorted by _id in descending order, so moveToNext from before-first lands on
			// the newest inbox message.
			if (cursor != null && cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put("read", "1");
				cursor.moveToNext();
				int smsbodyColumn = cursor.getColumnIndex("body");
				String smsBody = cursor.getString(smsbodyColumn);
				String address = cursor
						.getString(cursor.getColumnIndex("address"));// 发件号码
				// Only senders whose address begins with "106" are used; other messages leave the
				// field unchanged.
				if (address.startsWith("106")) {
					checkNumber.setText(getDynamicPass(smsBody));
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		/**
		 * Returns null unless the body contains the bracketed tag; otherwise returns the last run
		 * of exactly six digits that has no digit on either side, or "" if there is none. For
		 * example, "code 123456 ref 12345678" gives "123456" because the lookarounds skip the
		 * eight-digit run, and "111111 then 222222" gives "222222".
		 */
		public String getDynamicPass(String str) {
			if (str.contains("【简单软件】")) {
				String regEx = "(?<![0-9])([0-9]{6})(?![0-9])";
				Pattern continuousNumberPattern = Pattern.compile(regEx);
				Matcher m = continuousNumberPattern.matcher(str);
				String dynamicPass = "";
				while (m.find()) {
					dynamicPass = m.group();
				}
				return dynamicPass;
			}
			return null;
		}
	}

}
