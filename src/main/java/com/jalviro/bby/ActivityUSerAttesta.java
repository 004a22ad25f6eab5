/*
 * Shows whether the user's email and mobile number are verified, and routes to the matching
 * verification screen. onCreate sets the labels and icons once from T_RuntimeManager.userInfo:
 * email counts as verified when emailstatus equals "1", and mobile when userMobile is not empty.
 * onClick reads userInfo again at tap time, so routing follows the current values even if the
 * labels were drawn earlier.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

//用户身份认证
public class ActivityUSerAttesta extends Activity implements OnClickListener {

	private ImageButton backButton;// back button

	private Context context;// context

	private LinearLayout mobileVerify;// 认证手机号码跳转

	private LinearLayout emailVerify; // 认证邮箱跳转

	private TextView mobileIsVerify;// 手机是否认证

	private TextView emailIsVerify; // 邮箱是否认证

	private ImageView emailIcon;// 邮箱认证图标

	private ImageView mobileIcon;// 手机认证图标

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_user_attesta);

		context = this;
		MyApplication.getInstance().addActivity(this);
		backButton = (ImageButton) findViewById(R.id.attesta_back_btn);
		backButton.setOnClickListener(this);

		mobileVerify = (LinearLayout) findViewById(R.id.mobile_verify);
		mobileVerify.setOnClickListener(this);

		emailVerify = (LinearLayout) findViewById(R.id.email_verify);
		emailVerify.setOnClickListener(this);

		mobileIsVerify = (TextView) findViewById(R.id.mobile_is_verify);
		emailIsVerify = (TextView) findViewById(R.id.email_is_verify);

		mobileIcon = (ImageView) findViewById(R.id.mobile_attesta_icon);
		emailIcon = (ImageView) findViewById(R.id.email_attesta_icon);

		// emailstatus and userMobile must be non-null, since equals is called on them. A verified
		// email shows the address itself instead of a status word, and likewise a non-empty mobile
		// shows the number.
		if (T_RuntimeManager.userInfo.emailstatus.equals("1")) {
			emailIsVerify.setText(T_RuntimeManager.userInfo.userEmail);
			emailIcon.setImageResource(R.drawable.email_is_attesta);
		} else {
			emailIsVerify.setText("未认证");
			emailIcon.setImageResource(R.drawable.email_no_attesta);
		}
		if (T_RuntimeManager.userInfo.userMobile.equals("")) {
			mobileIsVerify.setText("未认证");
			mobileIcon.setImageResource(R.drawable.mobile_no_attesta);
		} else {
			mobileIsVerify.setText(T_RuntimeManager.userInfo.userMobile);
			mobileIcon.setImageResource(R.drawable.mobile_is_attesta);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.attesta_back_btn:
			finish();
			break;
		case R.id.mobile_verify:
			Intent in = new Intent();
			Log.e("sssssss",T_RuntimeManager.userInfo.userMobile+"ssss");
			// An empty number opens the first-time verification screen; an existing number opens
			// the change-number screen.
			if (T_RuntimeManager.userInfo.userMobile.equals("")) {
				in.setClass(context, ActivityMobileVerify.class);
			} else {
				in.setClass(context, ActivityChangeMobileVerify.class);
			}
			startActivity(in);
			break;
		case R.id.email_verify:
			// A verified email gets only a short toast and no screen opens, so the email cannot be
			// changed from here.
			if (T_RuntimeManager.userInfo.emailstatus.equals("1")) {
				Toast.makeText(context, "邮箱已认证!", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(context, ActivityEmailVerify.class);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removePointActivity(this);
	}
}
