/*
 * Verifies a phone number by SMS code: T_Protocol.ServiceMobileVerify is called with mode 0 to
 * send a code for the typed number, then with mode 3 to check the number and typed code, and
 * success closes the screen. Each call runs on a new thread and posts a mymessage code to the
 * handler, which updates the error area and countdown label and hides the progress dialog shown
 * through T_RuntimeManager.tHandler. An SMS content observer, registered in onCreate and
 * unregistered in onDestroy, copies the code from the newest matching inbox message into the code
 * field.
 */
package com.jalviro.bby;

import android.annotation.SuppressLint;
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
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivityMobileVerify extends Activity implements OnClickListener{
	
	private ImageButton backButton;
	private TextView getMobileVerifyBtn;
	private TextView errText;
	
	private LinearLayout errLayout;
	
	private Button mobileVerify;
	
	private ImageButton inputClear;
	
	private EditText mobilePhone;
	
	private EditText mobileVerifyCode;
	
	private Context context;
	
	/**
	 * Assigned in onCreate before the observer is registered; SmsContent queries through it.
	 */
	private ContentResolver mContentResolver = null;
	/**
	 * Must stay the same instance so onDestroy unregisters what onCreate registered.
	 */
	private ContentObserver conObserver;

	/**
	 * Built on the main thread, so results posted from worker threads update views there. Every
	 * result case sends DISMISS_DIALOG to pair with the SHOW_DIALOG sent before the request.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case mymessage.MOBILE_VERIFY_FAILED:
			{
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				errText.setText(T_Protocol.transErrorMsg(msg.arg1));
				errLayout.setVisibility(View.VISIBLE);
				break;
			}
			case mymessage.GETRECODE_SUCCESS:
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				errText.setText("");
				errLayout.setVisibility(View.GONE);
			break;
			
			case mymessage.GETRECODE_FAILED:
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				errText.setText(T_Protocol.transErrorMsg(msg.arg1));
				errLayout.setVisibility(View.VISIBLE);
			break;
			
			case mymessage.REGISTER_GET_CODE:
				getMobileVerifyBtn.setText("重新获取("+msg.arg1+")");
				break;
			
			case mymessage.REGISTER_RESTART_GET_CODE:
				getMobileVerifyBtn.setText("点击重新获取");
				break;
			
			case mymessage.MOBILE_VERIFY_SUCCESS:
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				// finish only schedules teardown, so the view updates after it still run in this
				// pass.
				finish();
				errText.setText("");
				errLayout.setVisibility(View.GONE);
				break;
			}
			};

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to precede setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mobile_verify);
		context = this;
		MyApplication.getInstance().addActivity(this);
		// Loaded once here, before any click can send SHOW_DIALOG.
		T_RuntimeManager.loadProgressAlertDialog(context);
		backButton = (ImageButton)findViewById(R.id.mobile_verify_back_btn);
		backButton.setOnClickListener(this);
		inputClear = (ImageButton)findViewById(R.id.clear_input_mobile);
		inputClear.setOnClickListener(this);
		mobilePhone = (EditText)findViewById(R.id.mobileverify_mobile_edit);
		mobileVerifyCode = (EditText)findViewById(R.id.mobileverify_recode_edit);
		getMobileVerifyBtn = (TextView)findViewById(R.id.mobileverify_recode_btn);
		getMobileVerifyBtn.setOnClickListener(this);
		mobileVerify = (Button)findViewById(R.id.mobile_verify_btn);
		mobileVerify.setOnClickListener(this);
		errText = (TextView)findViewById(R.id.mobile_verify_errmsg);
		errLayout = (LinearLayout)findViewById(R.id.mobile_verify_errlayout);
		
		// Shows the clear button only while the phone field is non-empty.
		mobilePhone.addTextChangedListener(new TextWatcher() {
	           @Override
	           public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	   if(s.length() > 0){
	        		   inputClear.setVisibility(View.VISIBLE);
	        	   }else{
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
		
		// Its Handler belongs to the main thread, so onChange may write the code field directly.
		conObserver = new SmsContent(new Handler());
		mContentResolver = getContentResolver();
		// Descendant changes are included, so new inbox messages reach onChange.
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,conObserver);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mobile_verify_back_btn:
			finish();
			break;
		case R.id.clear_input_mobile:
				mobilePhone.setText("");
				break;
		case R.id.mobileverify_recode_btn:
		    	// Logs only the length of the code field, not its text.
		    	Log.e("mobileVerifyCode", "mobileVerifyCode length:"+mobileVerifyCode.getText().toString().length());
		    	// Requests start only from the two idle labels; during the countdown the label
		    	// differs and taps are ignored.
		    	if(getMobileVerifyBtn.getText().toString().equals("点击重新获取") || getMobileVerifyBtn.getText().toString().equals("获取验证码")){
					//发送短信
					T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
		    		new Thread(){
		    			public void run() {
							// Mode 0 with empty code and last argument is the send step; the phone
							// text is read on the worker thread when it runs.
							int ret = T_Protocol.ServiceMobileVerify(0, mobilePhone.getText().toString(), "", "");
							if(ret == mymessage.PROTOCOL_SUCCESS){
								handler.sendEmptyMessage(mymessage.GETRECODE_SUCCESS);
								// Passed this handler, which renders REGISTER_GET_CODE as the
								// countdown and REGISTER_RESTART_GET_CODE as the idle label.
								T_RuntimeManager.showReSendCodeTime(handler);
							}else{
								Message msg = new Message();
								msg.what = mymessage.GETRECODE_FAILED;
								msg.arg1 = ret;
								handler.sendMessage(msg);
							}
		    			};
		    		}.start();
		    	}
			break;
		case R.id.mobile_verify_btn:
				// Runs whatever the fields hold and whether or not a code was sent. Any
				// non-success result is shown through MOBILE_VERIFY_FAILED.
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
				new Thread(){
			    	public void run(){
						// Mode 3 sends the number and code as they read when the thread runs;
						// empty fields are passed as they are.
						int ret = T_Protocol.ServiceMobileVerify(3, mobilePhone.getText().toString(), mobileVerifyCode.getText().toString(), "");
						if(ret == mymessage.PROTOCOL_SUCCESS){
							handler.sendEmptyMessage(mymessage.MOBILE_VERIFY_SUCCESS);
						}else{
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
		// Stops SMS callbacks from reaching a destroyed activity.
		getContentResolver().unregisterContentObserver(conObserver);
		MyApplication.getInstance().removePointActivity(this);
	}
	
	/**
	 * Runs on any SMS change and pulls only the newest inbox row.
	 */
	class SmsContent extends ContentObserver {
		
		private Cursor cursor = null;

		public SmsContent(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			//读取收件箱中最新的短信
			cursor = mContentResolver.query(Uri.parse("content://sms/inbox"), new String[] { "_id", "address", "read", "body" }, null, null, "_id desc");
			if (cursor != null && cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put("read", "1");

				// Moves onto the first, newest row before reading columns.
				cursor.moveToNext();
				int smsbodyColumn = cursor.getColumnIndex("body");
				String smsBody = cursor.getString(smsbodyColumn);
				String tel = cursor.getString(cursor.getColumnIndex("address"));
				// 这里我是要获取自己短信服务号码中的验证码
				if (tel.startsWith("106")) {
					mobileVerifyCode.setText(T_RuntimeManager.getDynamicPass(smsBody)); 
				}
			}
		
			// Closed on every pass, since the field is overwritten by the next query.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
}
