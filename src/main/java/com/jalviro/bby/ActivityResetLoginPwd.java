/*
 * Lets a user who logged in by mobile code set a new login password. Save checks that both fields
 * have at least six characters and match, shows the shared progress dialog, and calls
 * ServiceMobileVerify on a worker thread. The worker posts the result code to this screen's
 * handler. On success the handler stores the mobile and an MD5 digest of the password in the
 * BBY_GLOBAL_INFO preferences, opens ActivityMyApp with clear-top and finishes both this screen
 * and ActivityLoginByMobileRecode. Back follows the same path but keeps the current stored
 * password.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivityResetLoginPwd extends Activity implements View.OnClickListener {
	/**
	 * Both come from the LOGINCODE and LOGINMOBILE extras; they are sent to the verify call, and
	 * mobile is also saved as the stored name.
	 */
	private String code, mobile;
	private Context context;
	/**
	 * Runs on the main thread and receives the worker's result; on failure arg1 carries the
	 * protocol error code.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case mymessage.MOBILE_VERIFY_SUCCESS:
				/**
				 * 操作成功
				 */
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				errText.setText("");
				errLayout.setVisibility(View.GONE);
				
				SharedPreferences.Editor mEditor = mSharedPreferences.edit();
				mEditor.putString("name", mobile);
				// Only the MD5 digest of the new password is written under "pwd".
				mEditor.putString("pwd", T_Protocol.MD5(firstLoginPwd.getText().toString()));
				mEditor.commit();
				
				Intent tempIntent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
				tempIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 	
				tempIntent.setClass(context, ActivityMyApp.class);   	
				startActivity(tempIntent);
				finish();
				// Also closes the code-login screen through its static instance, so neither screen
				// stays behind ActivityMyApp.
				ActivityLoginByMobileRecode.mInstance.finish();
				break;
			case mymessage.MOBILE_VERIFY_FAILED:
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				// The error code is turned into display text by transErrorMsg.
				errText.setText(T_Protocol.transErrorMsg(msg.arg1));
				errLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	private ImageButton backButton;
	private Button saveButton;
	private EditText firstLoginPwd,secondLoginPwd;
	private LinearLayout errLayout;
	private TextView errText;
	
	private SharedPreferences mSharedPreferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mobilecodelogin_setloginpwd);
		context = this;
		MyApplication.getInstance().addActivity(this);
		mSharedPreferences = getSharedPreferences("BBY_GLOBAL_INFO", Context.MODE_MULTI_PROCESS);
		
		Intent intent=getIntent();
		code = intent.getStringExtra("LOGINCODE");
		mobile = intent.getStringExtra("LOGINMOBILE");
		backButton = (ImageButton)findViewById(R.id.resetting_loginpwd_back_btn);
		backButton.setOnClickListener(this);
		
		firstLoginPwd = (EditText)findViewById(R.id.reset_loginpwd_edit);
		secondLoginPwd = (EditText)findViewById(R.id.reset_loginpwd_second_edit);
		
		saveButton = (Button)findViewById(R.id.reset_loginpwd_save_edit);
		saveButton.setOnClickListener(this);
		
		errLayout = (LinearLayout)findViewById(R.id.reset_loginpwd_errlayout);
		errText = (TextView)findViewById(R.id.reset_loginpwd_errmsg);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resetting_loginpwd_back_btn:
			Log.e("resetting_loginpwd_back_btn", "resetting_loginpwd_back_btn");
			// Leaving without saving writes back the current user password from T_Protocol, so the
			// stored login stays as it was.
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putString("name", mobile);
			String currentPwd = T_Protocol.getCurrentUserPwd();
			mEditor.putString("pwd", currentPwd);
			mEditor.commit();
			
			Intent intent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			intent.setClass(context, ActivityMyApp.class);
			startActivity(intent);
			finish();
			ActivityLoginByMobileRecode.mInstance.finish();
			break;
		case R.id.reset_loginpwd_save_edit:
			// The length check runs before the equality check: "abc12" gets the length message,
			// while "abcdef" with "abcdeg" passes it and gets the mismatch message.
			if(firstLoginPwd.getText().toString().length()>=6 && secondLoginPwd.getText().toString().length()>=6){
				if(firstLoginPwd.getText().toString().equals(secondLoginPwd.getText().toString())){
					// Both result cases in the handler post DISMISS_DIALOG, so this dialog is
					// always hidden again.
					T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
					
					new Thread(){

						@Override
						public void run() {
							// Runs off the main thread; its int result is passed back only through
							// handler messages.
							int ret = T_Protocol.ServiceMobileVerify(10, mobile, 
									code, firstLoginPwd.getText().toString());
							Log.e("ret--mobileVerify","mobile:"+mobile);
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
				}else{
					errLayout.setVisibility(View.VISIBLE);
					errText.setText("两次密码不一致");
				}
			}else{
				errLayout.setVisibility(View.VISIBLE);
				errText.setText("密码长度不能小于6");
			}
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Prepares the shared progress dialog with this activity as its context each time the
		// screen resumes.
		T_RuntimeManager.loadProgressAlertDialog(context);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removePointActivity(this);
	}

}
