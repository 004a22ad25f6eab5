/*
 * Shows pending messages over the lock screen and opens ActivityRunningApp for the message the
 * user taps. The list arrives as the serializable extra "LOCKMSG" in onCreate on a fresh launch,
 * in onNewIntent when the instance is reused, or as a NOTICE_LOCKSCREEN_MSG through handler. A
 * null or empty list from either intent finishes the screen at once. The static slInstance and
 * lockActivityIsTop tell other code whether an instance exists and whether it is in front. Both
 * are reset on destroy and after a tap, and T_Protocol.ClearLockMsg runs on tap and on destroy.
 */
package com.jalviro.bby;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

public class ActivityLockScreenMsg extends ByyBaseActivity implements
		View.OnClickListener {
	public static ActivityLockScreenMsg slInstance = null;
	private ListView mListView;
	public ArrayList<MessageInfo> lockMsg = null;
	AdapterScreenLockMsg adapter;
	private ImageButton lockScreenMsgIcon;
	public static boolean lockActivityIsTop = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the window appear above the keyguard and switches the screen on when it opens.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_lockscreen_msg);
		slInstance = this;
		mListView = (ListView) findViewById(R.id.lock_msg_listview);
		lockScreenMsgIcon = (ImageButton)this.findViewById(R.id.lockscreen_msg_icon);
		lockScreenMsgIcon.setOnClickListener(this);
		if (lockMsg == null) {
			lockMsg = new ArrayList<MessageInfo>();
		}
		// The extra is null when absent, and the size check below then finishes the activity.
		lockMsg = (ArrayList<MessageInfo>) getIntent().getSerializableExtra("LOCKMSG");
		Log.e("ActivityLockScreenMsg", "onCreate");
		Log.e("ActivityLockScreenMsg", "lockMsg= "+lockMsg);
		Log.e("ActivityLockScreenMsg", "lockMsg size= "+(lockMsg == null ? 0 : lockMsg.size()));
		if (lockMsg != null && lockMsg.size() > 0) {
			adapter = new AdapterScreenLockMsg(ActivityLockScreenMsg.this, lockMsg);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// If the runtime is not initialised or has no appInfo, a tap only closes this
					// screen without opening any app.
					if (T_RuntimeManager.isCommonInitial == false) {
						finish();
						return;
					}
					if (T_RuntimeManager.appInfo == null) {
						finish();
						return;
					}
					MessageInfo templockmsg = lockMsg.get(arg2);
					if (templockmsg == null) {
						finish();
						return;
					}
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setClass(ActivityLockScreenMsg.this, ActivityRunningApp.class);
					// The app id is turned into a String by concatenation, so the receiver reads
					// both extras as strings.
					intent.putExtra("SELECTAPPNAME", lockMsg.get(arg2).appname);
					intent.putExtra("SELECTAPPID", lockMsg.get(arg2).appid+"");
					ActivityLockScreenMsg.this.startActivity(intent);
					
					// The statics are reset before finishing, so other code stops treating this
					// closing instance as live or in front.
					ActivityLockScreenMsg.lockActivityIsTop = false;
					ActivityLockScreenMsg.slInstance = null;
					
					finish();
					// Empties the local list and the pending lock messages held by T_Protocol once
					// one has been opened.
					lockMsg.clear();
					T_Protocol.ClearLockMsg();
				}
			});
		} else {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		lockMsg = (ArrayList<MessageInfo>) intent.getSerializableExtra("LOCKMSG");
		Log.e("ActivityLockScreenMsg", "onNewIntent onCreate");
		Log.e("ActivityLockScreenMsg", "onNewIntent lockMsg= "+lockMsg);
		Log.e("ActivityLockScreenMsg", "onNewIntent lockMsg size= "+(lockMsg == null ? 0 : lockMsg.size()));
		if (lockMsg != null && lockMsg.size() > 0) {
			// When the screen is off, a wake lock with ACQUIRE_CAUSES_WAKEUP is taken and released
			// straight away, which only turns the display on.
			PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);  
			if (!pm.isScreenOn()) {  
				@SuppressWarnings("deprecation")
				PowerManager.WakeLock wl = pm.newWakeLock(  
		                PowerManager.SCREEN_DIM_WAKE_LOCK |  
		                PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");  
				wl.acquire();  
				wl.release();  
			}  
			adapter = new AdapterScreenLockMsg(ActivityLockScreenMsg.this, lockMsg);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if (T_RuntimeManager.isCommonInitial == false) {
						finish();
						return;
					}
					if (T_RuntimeManager.appInfo == null) {
						finish();
						return;
					}
					MessageInfo templockmsg = lockMsg.get(arg2);
					if (templockmsg == null) {
						finish();
						return;
					}
					Intent intent = new Intent();
					// This path starts ActivityRunningApp without the new-task flag that the
					// onCreate path sets.
					intent.setClass(ActivityLockScreenMsg.this, ActivityRunningApp.class);
					intent.putExtra("SELECTAPPNAME", lockMsg.get(arg2).appname);
					intent.putExtra("SELECTAPPID", lockMsg.get(arg2).appid+"");
					ActivityLockScreenMsg.this.startActivity(intent);
					
					ActivityLockScreenMsg.lockActivityIsTop = false;
					ActivityLockScreenMsg.slInstance = null;
					
					finish();
					lockMsg.clear();
					T_Protocol.ClearLockMsg();
				}
			});
		} else {
			finish();
		}
	}

	/**
	 * Replaces the shown list with msg.obj without an empty check. The click listener set earlier
	 * reads the lockMsg field, so taps after this message use the new list.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case mymessage.NOTICE_LOCKSCREEN_MSG:
				lockMsg = (ArrayList<MessageInfo>) msg.obj;
				AdapterScreenLockMsg adapter = new AdapterScreenLockMsg(ActivityLockScreenMsg.this,lockMsg);
				mListView.setAdapter(adapter);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// lockActivityIsTop is true only between onResume and onPause.
		lockActivityIsTop = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		lockActivityIsTop = true;
	}

	@Override
	protected void onDestroy() {
		Log.e("ActivityLockScreenMsg", "onDestroy");
		super.onDestroy();
		ActivityLockScreenMsg.lockActivityIsTop = false;
		ActivityLockScreenMsg.slInstance = null;
		
		// Pending lock messages are cleared however the screen closes, not only after a tap.
		T_Protocol.ClearLockMsg();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lockscreen_msg_icon:
			// The icon closes the screen without opening any app.
			finish();
			break;

		default:
			break;
		}
		
	}

}
