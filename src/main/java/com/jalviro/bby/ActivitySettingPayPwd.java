/*
 * Sets the payment password for the first time. The save button checks locally that both entries
 * are at least 6 characters long and identical, and shows an inline error otherwise. When both
 * checks pass, a worker thread asks T_RuntimeManager.tHandler to show the dialog, calls
 * T_Protocol.ServiceChangePwdByOldPwd and posts the result to handler. handler then either closes
 * this screen together with the settings screen or shows the translated error code.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

//初设支付密码
public class ActivitySettingPayPwd extends Activity implements OnClickListener{
	
	private ImageButton backButton;//back button
	
	private Button saveButton;//save button
	
	private EditText setPayPwdFirst;
	
	private EditText setPayPwdSecond;
	
	private Context context;
	
	/**
	 * Hidden on success. Shown together with errText for both the local checks and server error
	 * codes.
	 */
	private LinearLayout errLayout ;
	
	private TextView errText ;
	
/**
 * Runs on the main thread. Both result paths send DISMISS_DIALOG to tHandler, matching the
 * SHOW_DIALOG the worker sends before the request.
 */
private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			
				case mymessage.CHANGELOGIN_PWD_SUCCESS : // 设置成功
					errLayout.setVisibility(View.GONE);
					errText.setText("");
					Toast.makeText(context, "修改成功", Toast.LENGTH_LONG).show();
					// Finishes both this screen and ActivitySetting, so the settings label that
					// reads userWhetherPaypwd is recomputed in onCreate when settings is next
					// opened.
					finish();
					if (ActivitySetting.asInstance != null) {
						ActivitySetting.asInstance.finish();
					}
					T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
					break;
				case mymessage.CHANGELOGIN_PWD_FAILED : // 设置失败
					errLayout.setVisibility(View.VISIBLE);
					// arg1 carries the raw return code from the worker, which transErrorMsg turns
					// into text.
					errText.setText(T_Protocol.transErrorMsg(msg.arg1));
					T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_paypwdsetting);
		context=this;
		
		MyApplication.getInstance().addActivity(this);
		
		backButton=(ImageButton) findViewById(R.id.setting_paypwd_back_btn);
		backButton.setOnClickListener(this);
		
		saveButton=(Button) findViewById(R.id.setting_paypwd_save_btn);
		saveButton.setOnClickListener(this);
		
		setPayPwdFirst=(EditText) findViewById(R.id.setting_paypwd_first);
		setPayPwdSecond=(EditText) findViewById(R.id.setting_paypwd_second);
		
		errLayout=(LinearLayout) findViewById(R.id.setting_paypwd_err_layout);
		errText=(TextView) findViewById(R.id.setting_paypwd_errmsg);
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
		case R.id.setting_paypwd_back_btn :
			finish();
		break;
		case R.id.setting_paypwd_save_btn :
			
			//支付密码设置
			if(setPayPwdFirst.getText().toString().length()>=6&&setPayPwdSecond.getText().toString().length()>=6){
				if(setPayPwdFirst.getText().toString().equals(setPayPwdSecond.getText().toString())){
					
                   
					new Thread(){
						@Override
						public void run() {
							// Gives this worker thread a Looper. Nothing is posted to it, so it
							// quits once the result is posted and the thread ends.
							Looper.prepare();
							T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
							// The password is taken from the first field, which equals the second
							// at this point. The 1 and the empty string are passed as they stand.
							int ret=T_Protocol.ServiceChangePwdByOldPwd(1,"", setPayPwdFirst.getText().toString());
							if(ret==mymessage.PROTOCOL_SUCCESS){
								handler.sendEmptyMessage(mymessage.CHANGELOGIN_PWD_SUCCESS);
							}else{
								Message msg=new Message();
								msg.what=mymessage.CHANGELOGIN_PWD_FAILED;
								msg.arg1=ret;
								handler.sendMessage(msg);
							}
							Looper.myLooper().quit();
							Looper.loop();
						}
						
					}.start();
				}else{
					errLayout.setVisibility(View.VISIBLE);
	                errText.setText("输入的密码不一致");
				}
			}else{
				errLayout.setVisibility(View.VISIBLE);
                errText.setText("密码长度至少6位");
			}
			
		break;
		}
		
	}
	
	@Override
	protected void onResume() {
		// Passes this activity to T_RuntimeManager.loadProgressAlertDialog on every resume, before
		// any save can be tapped. The worker's SHOW_DIALOG and handler's DISMISS_DIALOG both go
		// through T_RuntimeManager.tHandler.
		super.onResume();
		//加载弹出框
		T_RuntimeManager.loadProgressAlertDialog(context);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removePointActivity(this);
	}
}
