/*
 * Runs a screen where the user asks for an SMS verification code for a phone number and then
 * submits the number with that code. Button clicks start background threads that call
 * T_Protocol.ServiceMobileVerify, and each outcome comes back as a message to `handler`, which
 * updates the error area and dismisses the progress dialog on the UI thread. A ContentObserver
 * registered on the SMS provider in onCreate, and unregistered in onDestroy, reads the newest
 * inbox message and can fill the code field. The request button's label doubles as state, because
 * requests go out only while it shows one of two idle texts.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivityMobileVerifyAgain extends Activity implements
		View.OnClickListener {

	private ImageButton backButton;
	private EditText mobilePhone;
	private EditText mobileVerifyCode;
	private LinearLayout errLayout;
	private TextView errText;
	private TextView getMobileVerifyBtn;
	private Button mobileVerify;
	private ImageButton inputClear;
	private Context context;
	private ContentObserver conObserver;
	/**
	 * Used by SmsContent to query the inbox; it is assigned before the observer is registered, so
	 * it is set whenever onChange can run.
	 */
	private ContentResolver mContentResolver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mobile_verify);
		context = this;
		MyApplication.getInstance().addActivity(this);
		T_RuntimeManager.loadProgressAlertDialog(context);
		backButton = (ImageButton) this
				.findViewById(R.id.mobile_verify_back_btn);
		backButton.setOnClickListener(this);
		inputClear = (ImageButton) this.findViewById(R.id.clear_input_mobile);
		inputClear.setOnClickListener(this);
		mobilePhone = (EditText) this.findViewById(R.id.mobileverify_mobile_edit);
		mobileVerifyCode = (EditText) this.findViewById(R.id.mobileverify_recode_edit);
		getMobileVerifyBtn = (TextView) this
				.findViewById(R.id.mobileverify_recode_btn);
		getMobileVerifyBtn.setOnClickListener(this);
		mobileVerify = (Button) this.findViewById(R.id.mobile_verify_btn);
		mobileVerify.setOnClickListener(this);
		errText = (TextView) this.findViewById(R.id.mobile_verify_errmsg);
		errLayout = (LinearLayout) this
				.findViewById(R.id.mobile_verify_errlayout);

		// The clear button's visibility follows the field's length. Typing a first digit shows it,
		// and deleting the last one hides it. Clearing through the button also hides it, because
		// setText("") fires this listener.
		this.mobilePhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					inputClear.setVisibility(View.VISIBLE);
				} else {
					inputClear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The Handler is created on the UI thread, so onChange runs there and can set the code
		// field directly. Passing true also reports changes under any sub-URI of the SMS provider.
		conObserver = new SmsContent(new Handler());
		mContentResolver = this.getContentResolver();
		ContentResolver resolver = getContentResolver();
		resolver.registerContentObserver(Uri.parse("content://sms/"), true,
				conObserver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mobile_verify_back_btn:
			finish();
			break;
		case R.id.clear_input_mobile:
			this.mobilePhone.setText("");
			break;
		case R.id.mobileverify_recode_btn:
			// The label gates requests: while it shows a countdown text, a click matches neither
			// idle string and sends nothing.
			if (getMobileVerifyBtn.getText().toString().equals("点击重新获取")
					|| getMobileVerifyBtn.getText().toString().equals("获取验证码")) {
				T_RuntimeManager.tHandler
						.sendEmptyMessage(mymessage.SHOW_DIALOG);
				// The network call runs off the UI thread, and its results reach the views only
				// through `handler` messages.
				new Thread() {
					@Override
					public void run() {
						// Action code 2 sends only the phone number; the code arguments are empty.
						int ret = T_Protocol.ServiceMobileVerify(2, mobilePhone.getText().toString(), "", "");
						if (ret == mymessage.PROTOCOL_SUCCESS) {
							handler.sendEmptyMessage(mymessage.GETRECODE_SUCCESS);
							// start the resend countdown
							T_RuntimeManager.showReSendCodeTime(handler);
						} else {
							Message msg = new Message();
							msg.what = mymessage.GETRECODE_FAILED;
							// arg1 carries the protocol return code so the handler can turn it
							// into error text with transErrorMsg.
							msg.arg1 = ret;
							handler.sendMessage(msg);
						}
					}
				}.start();
			}
			break;
		case R.id.mobile_verify_btn:
			T_RuntimeManager.tHandler
					.sendEmptyMessage(mymessage.SHOW_DIALOG);
			new Thread() {
				@Override
				public void run() {
					// Action code 5 sends the phone number together with the typed code.
					int ret = T_Protocol.ServiceMobileVerify(
							5, mobilePhone
									.getText().toString(),
							mobileVerifyCode.getText().toString(), "");
					if (ret == mymessage.PROTOCOL_SUCCESS) {
						handler.sendEmptyMessage(mymessage.MOBILE_VERIFY_SUCCESS);
					} else {
						Message msg = new Message();
						msg.what = mymessage.MOBILE_VERIFY_FAILED;
						msg.arg1 = ret;
						handler.sendMessage(msg);
					}
				}
			}.start();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Matches the registration in onCreate, so SMS changes stop reaching this screen once it
		// is destroyed.
		getContentResolver().unregisterContentObserver(conObserver);
		MyApplication.getInstance().removePointActivity(this);
	}

	/**
	 * Every result case sends DISMISS_DIALOG to tHandler, matching the SHOW_DIALOG sent before each
	 * request started.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case mymessage.GETRECODE_FAILED:
				T_RuntimeManager.tHandler
						.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				errText.setText(T_Protocol.transErrorMsg(msg.arg1));
				errLayout.setVisibility(View.VISIBLE);
				break;
			case mymessage.GETRECODE_SUCCESS:
				T_RuntimeManager.tHandler
						.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				errText.setText("");
				errLayout.setVisibility(View.GONE);
				break;
			case mymessage.MOBILE_VERIFY_SUCCESS:
				T_RuntimeManager.tHandler
						.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				finish();
				// Also closes the ActivityChangeMobileVerify screen through its static aInstance,
				// so a successful verify leaves both screens.
				ActivityChangeMobileVerify.aInstance.finish();
				errText.setText("");
				errLayout.setVisibility(View.GONE);
				break;
			case mymessage.MOBILE_VERIFY_FAILED:
				T_RuntimeManager.tHandler
						.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				errText.setText(T_Protocol.transErrorMsg(msg.arg1));
				errLayout.setVisibility(View.VISIBLE);
				break;
			// arg1 is the remaining count shown in the label. Case REGISTER_RESTART_GET_CODE
			// restores an idle label, which lets onClick send requests again.
			case mymessage.REGISTER_GET_CODE:
				// For example, arg1 = 42 gives the label "重新获取(42)". That matches neither idle
				// text, so clicks are ignored until REGISTER_RESTART_GET_CODE arrives.
				getMobileVerifyBtn.setText("重新获取(" + msg.arg1 + ")");
				break;
			case mymessage.REGISTER_RESTART_GET_CODE:
				getMobileVerifyBtn.setText("点击重新获取");
				break;
			}
		}
	};

	/**
	 * 讀取短信内容
	 * 
	 */
	class SmsContent extends ContentObserver {
		private Cursor cursor = null;

		public SmsContent(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Sorting by _id descending puts the newest inbox message in the first row.
			cursor = mContentResolver
					.query(Uri.parse("content://sms/inbox"), new String[] {
							"_id", "address", "read", "body" }, null, null,
							"_id desc");
			// A null cursor ends the callback with nothing to close.
			if (null == cursor) {
				return;
			}
			if (cursor != null && cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put("read", "1");
				// The cursor starts before the first row, so one moveToNext lands on the newest
				// message.
				cursor.moveToNext();
				int smsbodyColumn = cursor.getColumnIndex("body");
				String smsBody = cursor.getString(smsbodyColumn);
				int n = cursor.getColumnIndex("address");
				String address = cursor.getString(n);
				// Only senders whose address starts with "106" are used. Their body goes through
				// getDynamicPass, and the result replaces the code field, while any other sender
				// leaves the field unchanged.
				if (address.startsWith("106")) {
					mobileVerifyCode
							.setText(T_RuntimeManager.getDynamicPass(smsBody));
				}
			}
			// The cursor is closed at the end of each change, so a new query is opened and
			// released per notification.
			if (cursor != null) {
				cursor.close();
			}
		}
	};
}
