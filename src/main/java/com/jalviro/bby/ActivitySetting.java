/*
 * Settings hub: it binds the clickable rows, opens the sub-screens for alerts, login password and
 * payment password, and performs logout. While alive it publishes itself in the static asInstance
 * so another screen can close it, and it clears that field in onDestroy. The payment-password
 * label and the payment-password route both branch on whether userInfo.userWhetherPaypwd equals
 * "0".
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ActivitySetting extends Activity implements OnClickListener {

	private ImageButton backButton;// back button
	private SharedPreferences mSharedPreferences; // share prefredence
	private Context context;
	private LinearLayout exitLayout; // exit button
	/**
	 * Set in onCreate and cleared in onDestroy. ActivitySettingPayPwd finishes the settings screen
	 * through this field after a successful save, checking it for null first.
	 */
	public static ActivitySetting asInstance = null;

	private LinearLayout changeLoginPwd;// 修改登录密码

	private LinearLayout changePayPwd; // 修改支付密码

	private LinearLayout newMsgNotice; // 新消息提醒

	private TextView isSettingPayPwd; // 检查是否已设置支付密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		context = this;
		asInstance = this;

		MyApplication.getInstance().addActivity(this);
		mSharedPreferences = getSharedPreferences("BBY_GLOBAL_INFO",
				Context.MODE_MULTI_PROCESS);

		backButton = (ImageButton) findViewById(R.id.setting_back_btn);
		backButton.setOnClickListener(this);

		exitLayout = (LinearLayout) findViewById(R.id.app_exit_layout);
		exitLayout.setOnClickListener(this);

		changeLoginPwd = (LinearLayout) findViewById(R.id.change_login_pwd);
		changeLoginPwd.setOnClickListener(this);

		changePayPwd = (LinearLayout) findViewById(R.id.change_pay_pwd);
		changePayPwd.setOnClickListener(this);

		newMsgNotice = (LinearLayout) findViewById(R.id.new_msg_notice);
		newMsgNotice.setOnClickListener(this);

		isSettingPayPwd = (TextView) findViewById(R.id.issetting_paypwd);

		// userWhetherPaypwd must be non-null here. "0" is treated as having no payment password
		// yet; any other value counts as set.
		if (T_RuntimeManager.userInfo.userWhetherPaypwd.equals("0")) {
			isSettingPayPwd.setText("未设置");
		} else {
			isSettingPayPwd.setText("支付密码");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back_btn:
			finish();
			break;
		case R.id.new_msg_notice:
			// 新消息提醒
			Intent inte = new Intent();
			inte.setClass(context, ActivitySetNewMsgNotice.class);
			startActivity(inte);
			break;
		case R.id.change_login_pwd:
			// 设置登录密码
			Intent intent = new Intent();
			intent.setClass(context, ActivityChangeLoginPwd.class);
			startActivity(intent);
			break;
		case R.id.change_pay_pwd:
			// 设置支付密码
			Intent in = new Intent();
			// Same test as in onCreate: "0" opens the first-time setup screen, and anything else
			// opens the change screen.
			if (T_RuntimeManager.userInfo.userWhetherPaypwd.equals("0")) {
				in.setClass(context, ActivitySettingPayPwd.class);
				startActivity(in);
			} else {
				in.setClass(context, ActivityChangePayPwd.class);
				startActivity(in);
			}
			break;
		case R.id.app_exit_layout:
			// ret keeps its initial 0 when serviceInterface is null or logout throws
			// RemoteException. The failure toast shows the raw value.
			int ret = 0;
			try {
				if (T_Protocol.serviceInterface != null) {
					ret = T_Protocol.serviceInterface.logout();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			Log.e("RET--", ret + "");
			if (ret == mymessage.PROTOCOL_SUCCESS) { // 调用成功
				Toast.makeText(context, "退出登录成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "退出失败!,错误值:" + ret, Toast.LENGTH_LONG)
						.show();
			}
			// Runs whatever the logout result, so the user is sent back to login even after a
			// failed call.
			MyApplication.getInstance().backLoginActivity("exit");
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		asInstance = null;
		MyApplication.getInstance().removePointActivity(this);
	}
}
