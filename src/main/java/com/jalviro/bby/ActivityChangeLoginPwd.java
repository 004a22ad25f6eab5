/*
 * Lets the user pick how to change the login password, by SMS code or by entering the old
 * password, each opening its own screen. The running instance is published in the static lInstance
 * so those child screens can close this chooser after a successful change, and it is cleared again
 * in onDestroy.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * 修改登录密码选择界面
 * @abstract ActivityChangeLoginPwd
 *
 */
public class ActivityChangeLoginPwd extends Activity implements View.OnClickListener
{
	private ImageButton backButton=null;
	private LinearLayout smsLayout=null;
	private LinearLayout oldPwdLayout=null;
	private Context context=null;
	/**
	 * Non-null only between this screen's onCreate and onDestroy; the child screens that finish it
	 * depend on the chooser still being alive.
	 */
	public static ActivityChangeLoginPwd lInstance = null;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_login_pwd);
		context=this;
		lInstance = this;
		MyApplication.getInstance().addActivity(this);
		
		backButton=(ImageButton) findViewById(R.id.change_loginpwd_back_btn);
		backButton.setOnClickListener(this);
		
		smsLayout=(LinearLayout) findViewById(R.id.sms_layout);
		smsLayout.setOnClickListener(this);
		oldPwdLayout=(LinearLayout) findViewById(R.id.oldpwd_layout);
		oldPwdLayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_loginpwd_back_btn:
			finish();
			break;
		case R.id.sms_layout:
			
			// The SMS route needs a mobile number on the profile; an empty string means none is
			// bound, so a toast is shown instead of opening the screen.
			if(!T_RuntimeManager.userInfo.userMobile.equals(""))
			{
				Intent intent = new Intent();
				intent.setClass(this.context, ActivityChangeLoginPwdBySMS.class);
				startActivity(intent);
			}
			else
			{
				Toast.makeText(context, "没有手机认证!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.oldpwd_layout:
			
			Intent in = new Intent();
			in.setClass(this.context, ActivityChangeLoginPwdByOldPwd.class);
			startActivity(in);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		lInstance = null;
		MyApplication.getInstance().removePointActivity(this);
	}
}
