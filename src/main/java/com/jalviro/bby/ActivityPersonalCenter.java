/*
 * Shows the signed-in user's name, balance and avatar and sends taps on its rows to other account
 * screens. onCreate fills the views from the cached T_RuntimeManager.userInfo, or from a new
 * UserInfo when nothing is cached. Each onResume starts a thread that fetches fresh data with
 * T_Protocol.ServiceGetUserInfo, writes it into the cache and posts GETUSERINFO_SUCCESS, so
 * handler redraws from the cache on the main thread. A null fetch posts nothing, which leaves the
 * earlier values on screen.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;

public class ActivityPersonalCenter extends Activity implements OnClickListener {
	
	private ImageButton backButton;
	
	private TextView userName, userBalance;
	
	private RoundImageView userImg;
	
	private LinearLayout balanceLayout, attestaLayout, cloudConfigLayout, settingLayout;
	
	/**
	 * Taken once in onCreate; later refreshes write only the global, so this copy is never
	 * replaced.
	 */
	private UserInfo userInfo;
	
	private Context context;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_personal_center);
		context = this;
		MyApplication.getInstance().addActivity(this);
		backButton = (ImageButton) this.findViewById(R.id.personal_back_btn);
		backButton.setOnClickListener(this);
		
		userInfo = T_RuntimeManager.userInfo;
		if (userInfo == null) {
			// Gives the setText calls below an object to read when no user has been cached yet.
			userInfo = new UserInfo();
		}
		userName = (TextView) findViewById(R.id.personal_user_name);
		userImg = (RoundImageView) findViewById(R.id.personal_user_img);
		userImg.setOnClickListener(this);
		userBalance = (TextView) findViewById(R.id.personal_user_balance);
		balanceLayout = (LinearLayout) findViewById(R.id.personal_balance_layout);
		balanceLayout.setOnClickListener(this);
		attestaLayout = (LinearLayout) findViewById(R.id.personal_attesta_layout);
		attestaLayout.setOnClickListener(this);
		cloudConfigLayout = (LinearLayout) findViewById(R.id.personal_cloudconfig_layout);
		cloudConfigLayout.setOnClickListener(this);
		settingLayout = (LinearLayout) findViewById(R.id.personal_setting_layout);
		settingLayout.setOnClickListener(this);
		
		userBalance.setText(userInfo.userBalance + "云币");
		
		userName.setText(userInfo.userName);
		
		ImageLoader mImageLoader = new ImageLoader(MyApplication.mQueue, new BitmapCache());
		ImageListener listener = ImageLoader.getImageListener(userImg, R.drawable.ic_launcher, R.drawable.ic_launcher);
		// ic_launcher is shown while the avatar loads and if loading fails.
		mImageLoader.get(userInfo.userAvatarurl, listener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		new Thread(){
			public void run() {
				initUserInfo();
			};
		}.start();
	}

	/**
	 * The cache is written before the message is posted, so handler always reads the new user.
	 */
	public void initUserInfo() {
		UserInfo tempUserInfo = T_Protocol.ServiceGetUserInfo();
		if (tempUserInfo != null) {
			T_RuntimeManager.userInfo = tempUserInfo;
			handler.sendEmptyMessage(mymessage.GETUSERINFO_SUCCESS);
		}
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by all branches, which set only the target class; the back button
		// never uses it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.personal_back_btn:
			this.finish();
			break;
		case R.id.personal_user_img:
			intent.setClass(context, ActivityPersonalInfo.class);
			startActivity(intent);
			break;
		case R.id.personal_balance_layout:
			intent.setClass(context, ActivityBalance.class);
			// Reads the global user rather than the local field, so it passes the latest refreshed
			// balance; the local stand-in serves while nothing is cached.
			intent.putExtra("USERBALANCE", (T_RuntimeManager.userInfo != null ? T_RuntimeManager.userInfo : userInfo).userBalance);
			startActivity(intent);
			break;
		case R.id.personal_attesta_layout:
			intent.setClass(context, ActivityUSerAttesta.class);
			startActivity(intent);
			break;
		case R.id.personal_cloudconfig_layout:
			intent.setClass(context, ActivityCloudConfig.class);
			startActivity(intent);
			break;
		case R.id.personal_setting_layout:
			intent.setClass(context, ActivitySetting.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Public, so other code can post to it. For GETUSERINFO_FAILED, arg1 carries the error code
	 * passed to transErrorMsg.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case mymessage.GETUSERINFO_FAILED:
				Toast.makeText(context, "获取个人信息失败" + T_Protocol.transErrorMsg(msg.arg1), Toast.LENGTH_LONG).show();
				break;
			case mymessage.PARSEUSERINFO_FAILED:
				Toast.makeText(context, "解析个人信息失败", Toast.LENGTH_LONG).show();
				break;
			case mymessage.GETUSERINFO_SUCCESS:
				ImageLoader mImageLoader = new ImageLoader(MyApplication.mQueue, new BitmapCache());
				// Zero resource ids tell Volley to set no placeholder or error image, so the
				// current avatar stays until the new one arrives.
				ImageListener listener = ImageLoader.getImageListener(userImg, 0,0);
				mImageLoader.get(T_RuntimeManager.userInfo.userAvatarurl, listener);
				
				userName.setText(T_RuntimeManager.userInfo.userName);
				userBalance.setText(T_RuntimeManager.userInfo.userBalance + "云币");
				break;
			default:
				break;
			}
		};
	};
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate, removing this screen from the application's activity
		// list.
		MyApplication.getInstance().removePointActivity(this);
	}
}
