/*
 * Process-wide application object: onCreate stores the singleton returned by getInstance, builds
 * the shared Volley queue, then runs the protocol, speech-synthesis and notification setup in that
 * order. It also keeps a list of activities registered through addActivity, so that
 * backLoginActivity can finish all of them and open the login screen.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.iflytek.cloud.SpeechSynthesizer;

import java.util.ArrayList;

public class MyApplication extends Application {

	private static MyApplication instance;
	public static RequestQueue mQueue;
	private ArrayList<Activity> activityList = new ArrayList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	//平台服务器地址: 系统属性 bby.server, 运行和测试把它指向本机的服务器
	public static String getServerUrl() {
		// The default is used only when the bby.server system property is unset.
		return System.getProperty("bby.server", "http://localhost:8360");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mQueue = Volley.newRequestQueue(this);
		tprotocol.initial();
		tprotocol.getimei(this);
		T_RuntimeManager.mTts = SpeechSynthesizer.createSynthesizer(this, T_RuntimeManager.mInitListener);
		T_Protocol.initialNotifyServices();
		T_Protocol.bindCoreServices();
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removePointActivity(Activity activity) {
		activityList.remove(activity);
	}

	//关闭所有界面,回到登录界面
	public void backLoginActivity(String type) {
		// Iterates over a copy so that removals made while an activity finishes cannot disturb the
		// loop.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
		Intent intent = new Intent(this, ActivityLogin.class);
		intent.putExtra("type", type);
		// Started from the Application context, which has no task of its own, so NEW_TASK is
		// required.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
