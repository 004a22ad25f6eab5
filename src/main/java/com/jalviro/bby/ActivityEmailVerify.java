/*
 * Lets the user submit an email address for verification of the current account. Tapping confirm
 * shows the shared progress dialog and runs the protocol call on a new thread. Its integer result
 * becomes a success or failure message for the handler, which closes the screen on success or
 * shows the translated error in the inline error area. The activity registers with MyApplication
 * on create and removes itself on destroy.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.Context;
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

public class ActivityEmailVerify extends Activity implements View.OnClickListener{
	
	private ImageButton backButton = null;
	private EditText emailAddress = null;
	private Button emailVerifyOk = null;
	private LinearLayout errLayout = null;
	private TextView errText = null;
	
	private Context context;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_email_verify);
		context = this;
		MyApplication.getInstance().addActivity(this);	
		
		// The progress dialog is loaded once here, before any request this screen sends.
		T_RuntimeManager.loadProgressAlertDialog(context);
		
		backButton = (ImageButton)findViewById(R.id.emailverify_back_btn);
		backButton.setOnClickListener(this);
		emailAddress = (EditText)findViewById(R.id.email_address);
		emailVerifyOk = (Button)findViewById(R.id.emailverify_ok);
		emailVerifyOk.setOnClickListener(this);
		errLayout = (LinearLayout)findViewById(R.id.emailverify_errlayout);
		errText = (TextView)findViewById(R.id.emailverify_errmsg);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.emailverify_back_btn:
			finish();
			break;
		case R.id.emailverify_ok:
			T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
			new Thread(){
				public void run() {
					// Sends the stored account and the address as typed. Each tap starts its own
					// request thread.
					int ret = T_Protocol.ServiceEmailVerify(T_RuntimeManager.userInfo.userAccount,emailAddress.getText().toString());
					Log.e("emailverify_ok ret", "ret:"+ret);
					// PROTOCOL_SUCCESS is the success code
					if(ret == mymessage.PROTOCOL_SUCCESS){
						handler.sendEmptyMessage(mymessage.EMAIL_VERIFY_SUCCESS);
					}else{
						Message msg = new Message();
						msg.what = mymessage.EMAIL_VERIFY_FAILED;
						// The non-success code travels in arg1 so the handler can turn it into
						// text.
						msg.arg1 = ret;
						handler.sendMessage(msg);
					}
				};
			}.start();
			break;
		}
	}


	// EMAIL_VERIFY_SUCCESS: verification succeeded, EMAIL_VERIFY_FAILED: verification failed
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case mymessage.EMAIL_VERIFY_SUCCESS:
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				// finish only schedules the close, so the lines after it still run and reset the
				// error area.
				finish();				
				errText.setText("");
				errLayout.setVisibility(View.GONE);
				break;
			case mymessage.EMAIL_VERIFY_FAILED:
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				// The error area stays visible with the latest message until a later success.
				errLayout.setVisibility(View.VISIBLE);
				errText.setText(T_Protocol.transErrorMsg(msg.arg1));				
				break;	
			}
		}	
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removePointActivity(this);
	}
	
	
}
