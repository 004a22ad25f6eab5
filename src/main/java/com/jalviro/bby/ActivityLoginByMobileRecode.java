/*
 * Runs the log-in-by-SMS-code screen: the user asks for a code for a phone number, the code is
 * filled in from the SMS inbox when it arrives, and a validate call to the bound service then
 * opens ActivityResetLoginPwd with the number and code. Each service call runs on a new thread and
 * reports back to the handler as a mymessage code. The progress dialog is shown and hidden through
 * T_RuntimeManager.tHandler. getMobileCode blocks the login step until a send has succeeded, and
 * mobileNumber keeps the number from that send for the later steps.
 */
package com.jalviro.bby;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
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
import android.widget.Toast;

@SuppressLint("HandlerLeak")
public class ActivityLoginByMobileRecode extends Activity implements OnClickListener{
	
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is live.
	 */
	public static ActivityLoginByMobileRecode mInstance = null;
	
	private Context context;
	/**
	 * Assigned in onCreate right after the observer is built and before it is registered;
	 * SmsContent queries the inbox through it.
	 */
	private ContentResolver mContentResolver = null;
	/**
	 * onDestroy unregisters this same object, so it must stay the instance registered in onCreate.
	 */
	private ContentObserver conObserver;
	
	private EditText mobilePhone;
	private EditText mobileLoginCode;
	
	private Button mobileCodeLoginButton;
	
	private TextView getMobileCodeBtn;
	private TextView errText;
	
	private LinearLayout errLayout;
	
	private ImageButton backButton;
	private ImageButton inputClear;

	/**
	 * Taken from the phone field when a code is requested; the validate call and the LOGINMOBILE
	 * extra use this value, not the field's current text.
	 */
	private String mobileNumber;
	/**
	 * Only the GETRECODE_SUCCESS case sets it, and nothing here clears it, so after one successful
	 * send, later login taps proceed even if a newer send failed.
	 */
	private boolean getMobileCode = false;
	
	/**
	 * Built on the main thread, so handleMessage runs there. Worker threads post results here
	 * instead of touching views. Every result case sends DISMISS_DIALOG to pair with the
	 * SHOW_DIALOG sent when the request started, and a new result case needs the same.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// Posted when the service is unbound or the validate call threw RemoteException.
			case mymessage.LOGGETINFOERR:
			{
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				errText.setText("APP出现异常,请重启APP再试!");
				errLayout.setVisibility(View.VISIBLE);
				break;
			}
			case mymessage.MOBILE_VERIFY_FAILED:{
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				// msg.arg1 carries the service's return code, and T_Protocol.transErrorMsg turns
				// it into the shown text.
				errText.setText(T_Protocol.transErrorMsg(msg.arg1));
				errLayout.setVisibility(View.VISIBLE);
				break;
			}
			case mymessage.GETRECODE_SUCCESS:
				getMobileCode = true;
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
				// arg1 is the remaining count; while this label shows, onClick ignores code
				// requests because it matches neither idle label.
				getMobileCodeBtn.setText("重新获取("+msg.arg1+")");
				break;
			
			case mymessage.REGISTER_RESTART_GET_CODE:
				getMobileCodeBtn.setText("点击重新获取");
				break;
			case mymessage.MOBILE_VERIFY_SUCCESS:
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				errText.setText("");
				errLayout.setVisibility(View.GONE);
				Intent intent = new Intent();
				// Passes the typed code and the number saved at send time to
				// ActivityResetLoginPwd; this activity is not finished here.
				intent.putExtra("LOGINCODE",mobileLoginCode.getText().toString());
				intent.putExtra("LOGINMOBILE",mobileNumber);
				intent.setClass(context, ActivityResetLoginPwd.class);
				startActivity(intent);
				break;
			}
			};

	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mobile_code_login);
		context = this;
		mInstance = this;
		// Paired with removePointActivity in onDestroy.
		MyApplication.getInstance().addActivity(this);
		backButton = (ImageButton)findViewById(R.id.mobilecode_login_back_btn);
		backButton.setOnClickListener(this);
		inputClear = (ImageButton)findViewById(R.id.mobilecode_clear_input_mobile);
		inputClear.setOnClickListener(this);
		mobilePhone = (EditText)findViewById(R.id.mobilecode_mobile_edit);
		mobileLoginCode = (EditText)findViewById(R.id.mobilecode_code_edit);
		getMobileCodeBtn = (TextView)findViewById(R.id.getmobile_code_btn);
		getMobileCodeBtn.setOnClickListener(this);
		mobileCodeLoginButton = (Button)findViewById(R.id.mobilecode_login_btn);
		mobileCodeLoginButton.setOnClickListener(this);
		errText = (TextView)findViewById(R.id.mobilecode_login_errmsg);
		errLayout = (LinearLayout)findViewById(R.id.mobilecode_login_errlayout);
		
		// Keeps the clear button visible only while the phone field has text.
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
		
		// The observer's Handler is built on the main thread, so onChange runs there and can set
		// the code field directly.
		conObserver = new SmsContent(new Handler());
		mContentResolver = getContentResolver();
		// notifyForDescendants is true, so changes under any sms sub-path, inbox included, reach
		// onChange.
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,conObserver);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.mobilecode_login_back_btn:
			finish();
			break;
		case R.id.mobilecode_clear_input_mobile:
				mobilePhone.setText("");
				break;
		case R.id.getmobile_code_btn:{
		    	// A request starts only while the button shows one of its two idle labels; during
		    	// the countdown taps do nothing.
		    	if(getMobileCodeBtn.getText().toString().equals("点击重新获取") || getMobileCodeBtn.getText().toString().equals("获取验证码")){
					//发送短信
		    		mobileNumber = mobilePhone.getText().toString();
					T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
		    		// The binder call blocks, so it runs off the main thread and touches views
		    		// only through handler.
		    		new Thread(){
		    			public void run() {
		    				try {
								// NOTIFYSERVICE_NOTINITIAL: the service is not bound.
								int ret = T_Protocol.serviceInterface != null ? T_Protocol.serviceInterface.loginBySMS(mobilePhone.getText().toString()) : mymessage.NOTIFYSERVICE_NOTINITIAL;
								if(ret == mymessage.PROTOCOL_SUCCESS){
									handler.sendEmptyMessage(mymessage.GETRECODE_SUCCESS);
									// Passed this handler, which shows REGISTER_GET_CODE as the
									// countdown label and REGISTER_RESTART_GET_CODE as the idle
									// label.
									T_RuntimeManager.showReSendCodeTime(handler);
								}else{
									Message msg = new Message();
									msg.what = mymessage.GETRECODE_FAILED;
									msg.arg1 = ret;
									handler.sendMessage(msg);
								}
							} catch (RemoteException e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = mymessage.GETRECODE_FAILED;
								// A RemoteException is reported with code 0, which then goes
								// through transErrorMsg like any service code.
								msg.arg1 = 0;
								handler.sendMessage(msg);
							}
		    			};
		    		}.start();
		    	}
			}
			break;
		case R.id.mobilecode_login_btn:
				// Both fields must be non-empty; otherwise only a toast is shown and no request
				// starts.
				if(mobilePhone.getText().toString().length() == 0 || mobileLoginCode.getText().toString().length() == 0){
					Toast.makeText(context, "手机号码或验证码为空", Toast.LENGTH_LONG).show();
				}else{
					// True only after a send returned PROTOCOL_SUCCESS.
					if(getMobileCode){
						T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
						new Thread(){
					    	  public void run(){
					    		  if(T_Protocol.serviceInterface !=null){
										int ret;
										int errCode = 0;
										try {
											// Pairs the number saved at send time with the code as
											// it reads when the thread runs.
											ret = T_Protocol.serviceInterface.loginBySMSvalidate(mobileNumber,mobileLoginCode.getText().toString());
											Log.e("AUTOLOGIN", "AUTOLOGIN:" + ret);
											if (ret == mymessage.PROTOCOL_SUCCESS) {
												// Global data is refreshed on the worker thread
												// before the success message is posted, so it is
												// current when the next screen opens.
												T_RuntimeManager.updateGlobalData();
												handler.sendEmptyMessage(mymessage.MOBILE_VERIFY_SUCCESS);
											} else {
												errCode = ret;
												Message msg = new Message();
												msg.what = mymessage.MOBILE_VERIFY_FAILED;
												msg.arg1 = errCode;
												handler.sendMessage(msg);
											}
										} catch (RemoteException e) {
											e.printStackTrace();
											Message msg = new Message();
											msg.what = mymessage.LOGGETINFOERR;
											handler.sendMessage(msg);
										}
					    		  }else{
										// No bound service is reported the same way as a remote
										// failure.
										Message msg = new Message();
										msg.what = mymessage.LOGGETINFOERR;
										handler.sendMessage(msg);
					    		  }
					    	  };
						}.start();
					}else{
						Toast.makeText(context, "请先获取验证码", Toast.LENGTH_LONG).show();
					}
				}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//初始化进度提示窗口
		T_RuntimeManager.loadProgressAlertDialog(context);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mInstance = null;
		// Without this, the observer would keep firing into a destroyed activity.
		getContentResolver().unregisterContentObserver(conObserver);
		MyApplication.getInstance().removePointActivity(this);
	}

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

				// Moves from before the first row onto it, the newest message.
				cursor.moveToNext();
				int smsbodyColumn = cursor.getColumnIndex("body");
				String smsBody = cursor.getString(smsbodyColumn);
				String tel = cursor.getString(cursor.getColumnIndex("address"));
				// 这里我是要获取自己短信服务号码中的验证码
				if (tel.startsWith("106")) {
					mobileLoginCode.setText(T_RuntimeManager.getDynamicPass(smsBody)); 
				}
			}
		
			// The cursor field is replaced on every change, so it is closed here whether or not a
			// row was read.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
