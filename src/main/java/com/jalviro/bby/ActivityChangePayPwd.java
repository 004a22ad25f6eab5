/*
 * Chooser screen for changing the pay password: one row opens ActivityChangePayPwdBySMS, the other
 * opens ActivityChangePayPwdByOldPwd, and the back button finishes it. It reuses the
 * login-password layout and sets its own title text.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityChangePayPwd extends Activity implements OnClickListener
{
	private Context context;
	private TextView chooseChangePwdWay;
	private LinearLayout smsLayout, oldPwdLayout;
	private ImageButton backButton;
	/**
	 * Static reference set in onCreate and nulled in onDestroy; both child screens call finish on
	 * it after a successful change, so the chooser closes with them.
	 */
	public static ActivityChangePayPwd pInstance = null;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_login_pwd);
		
		context = this;
		pInstance = this;
		MyApplication.getInstance().addActivity(this);
		
		this.backButton = (ImageButton)this.findViewById(R.id.change_loginpwd_back_btn);
		this.backButton.setOnClickListener(this);
		
		this.smsLayout = (LinearLayout)this.findViewById(R.id.sms_layout);
		this.smsLayout.setOnClickListener(this);
		this.oldPwdLayout = (LinearLayout)this.findViewById(R.id.oldpwd_layout);
		this.oldPwdLayout.setOnClickListener(this);
		
		this.chooseChangePwdWay = (TextView)this.findViewById(R.id.choose_change_pwd_way);
		this.chooseChangePwdWay.setText("支付密码修改");
	}
	
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.change_loginpwd_back_btn:
			{
				this.finish();
				break;
			}
			
			case R.id.sms_layout:
			{
				// The SMS path needs a stored number; an empty userMobile shows a toast instead of
				// opening the screen.
				if(!T_RuntimeManager.userInfo.userMobile.equals(""))
				{
					Intent intent = new Intent();
					intent.setClass(context, ActivityChangePayPwdBySMS.class);
					this.startActivity(intent);
				}
				else
				{
					Toast.makeText(context, "没有手机认证!", Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
			
			case R.id.oldpwd_layout:
			{
				Intent in = new Intent();
				// The old-password path has no precondition and always opens.
				in.setClass(context, ActivityChangePayPwdByOldPwd.class);
				this.startActivity(in);
				
				break;
			}
			
			default:
				break;
		}
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		
		pInstance = null;
		// Matches the addActivity call made in onCreate.
		MyApplication.getInstance().removePointActivity(this);
	}
}
