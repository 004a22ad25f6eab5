/*
 * Shows the controls for one cloud app, chosen by the "SELECTAPPID" extra: start or stop it,
 * toggle do-not-disturb, and clear its messages. onCreate finds the matching entry in the shared
 * T_RuntimeManager.appInfo list and sets appRunStatus, appIsNodisturb and their icons from it.
 * onClick uses those flags to choose the operation, runs start/stop and mute calls on a new
 * thread, and that thread posts a mymessage code to handler, which redraws on the main thread.
 * Clearing messages runs directly on the main thread and asks ActivityRunningApp's handler to
 * refresh. The static araInstance points at the live screen from onCreate until onDestroy.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityRunningAppRightConfig extends Activity implements View.OnClickListener {

	private ImageButton backBtn;
	private Context context;

	private LinearLayout startStopButton;
	private ImageButton appManagerBtn;
	private TextView appManagerTxt;
	private ImageView appManagerIcon;
	private LinearLayout clearMsgButton;

	private LinearLayout muteMsgButton;
	private ImageButton appMsgMuteButton;

	/**
	 * True when the matched entry's runstatus is anything other than "0"; it decides whether the
	 * start/stop button sends operation 0 (close) or 1 (start).
	 */
	private boolean appRunStatus = false;

	private String appid;

	/**
	 * Mirrors nodisturb equal to "1"; it decides whether the mute button sends 0 (turn off) or 1
	 * (turn on).
	 */
	private boolean appIsNodisturb = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_runningapp_right);

		context = this;

		MyApplication.getInstance().addActivity(this);// 存在堆栈中
		// Published so other code can reach this screen's handler; onDestroy sets it back to null.
		araInstance = this;

		// appid is compared as a string against appInfo entries and parsed with Integer.parseInt
		// for every remote and database call.
		appid = getIntent().getStringExtra("SELECTAPPID");

		backBtn = (ImageButton) this.findViewById(R.id.app_right_config_btn);
		backBtn.setOnClickListener(this);

		startStopButton = (LinearLayout) this
				.findViewById(R.id.start_stop_app_button);
		startStopButton.setOnClickListener(this);

		appManagerBtn = (ImageButton) this.findViewById(R.id.app_manager_button);
		appManagerTxt = (TextView) this.findViewById(R.id.app_manager_txt);
		clearMsgButton = (LinearLayout) this
				.findViewById(R.id.clear_appmsg_button);
		clearMsgButton.setOnClickListener(this);

		appManagerIcon = (ImageView) this.findViewById(R.id.app_manager_icon);
		appMsgMuteButton = (ImageButton) this.findViewById(R.id.mute_msg_manager_button);
		muteMsgButton=(LinearLayout)this.findViewById(R.id.mute_msg_button);
		muteMsgButton.setOnClickListener(this);
		
		// Starts with the "off" icon, so if no appInfo entry matches appid both flags stay false
		// and the screen keeps this icon and the layout's default start/stop look.
		appMsgMuteButton.setImageResource(R.drawable.mutemsg_notite_off);

		// Linear search for the first entry whose appid matches; the break stops there, so any
		// later duplicate entries are ignored.
		for (int i = 0; i < T_RuntimeManager.appInfo.size(); i++) {
			if (appid.equals(T_RuntimeManager.appInfo.get(i).appid)) {
				// Only "0" means stopped, so the button offers start; any other value, such as
				// "1", counts as running and the button offers stop.
				if (T_RuntimeManager.appInfo.get(i).runstatus.equals("0")) {
					appRunStatus = false;
					appManagerIcon.setImageResource(R.drawable.app_run_icon);
					appManagerTxt.setText(R.string.app_start_manager);
					appManagerBtn.setImageResource(R.drawable.app_run_button);
				} else {
					appRunStatus = true;
					appManagerIcon.setImageResource(R.drawable.app_stop_icon);
					appManagerTxt.setText(R.string.app_stop_manager);
					appManagerBtn.setImageResource(R.drawable.app_stop_button);
				}

				// Only the exact string "1" turns do-not-disturb on; "0" or any other value leaves
				// it off.
				appIsNodisturb = T_RuntimeManager.appInfo.get(i).nodisturb
						.equals("1");
				if (appIsNodisturb) {
					appMsgMuteButton.setImageResource(R.drawable.mutemsg_notite_on);
				} else {
					appMsgMuteButton.setImageResource(R.drawable.mutemsg_notite_off);
				}

				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_right_config_btn:
			ActivityRunningAppRightConfig.this.finish();
			break;

		case R.id.start_stop_app_button:
			// Running app: send operation 0 to close it; stopped app: send operation 1 to start
			// it. The worker thread never touches views, only posts codes to handler.
			if (appRunStatus) {
				new Thread() {
					@Override
					public void run() {
						int ret = 0;
						try {
							// A non-numeric appid (NumberFormatException) and a failed remote call
							// both post CLOSE_APP_FAILED and return, so the success check below is
							// never reached.
							ret = T_Protocol.serviceInterface.cloudappoperate(
									Integer.parseInt(appid), 0);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							Message msg = Message.obtain();
							msg.what = mymessage.CLOSE_APP_FAILED;
							handler.sendMessage(msg);
							return;
						} catch (RemoteException e) {
							e.printStackTrace();
							Message msg = Message.obtain();
							msg.what = mymessage.CLOSE_APP_FAILED;
							handler.sendMessage(msg);
							return;
						}

						// Only PROTOCOL_SUCCESS leads to the stopped state (CLOSE_APP_SUCCESS). Any
						// other return value, or either exception, shows the close-failure toast
						// (CLOSE_APP_FAILED).
						if (ret == mymessage.PROTOCOL_SUCCESS) {
							handler.sendEmptyMessage(mymessage.CLOSE_APP_SUCCESS);
						} else {
							Message msg = Message.obtain();
							msg.what = mymessage.CLOSE_APP_FAILED;
							handler.sendMessage(msg);
						}
					}
				}.start();
			} else {
				new Thread() {
					@Override
					public void run() {
						int ret = 0;
						try {
							// Mirrors the close thread with operation 1; success posts
							// START_APP_SUCCESS, which switches the button to its stop look.
							ret = T_Protocol.serviceInterface.cloudappoperate(
									Integer.parseInt(appid), 1);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							Message msg = Message.obtain();
							msg.what = mymessage.START_APP_FAILED;
							handler.sendMessage(msg);
							return;
						} catch (RemoteException e) {
							e.printStackTrace();
							Message msg = Message.obtain();
							msg.what = mymessage.START_APP_FAILED;
							handler.sendMessage(msg);
							return;
						}

						if (ret == mymessage.PROTOCOL_SUCCESS) {
							handler.sendEmptyMessage(mymessage.START_APP_SUCCESS);
						} else {
							Message msg = Message.obtain();
							msg.what = mymessage.START_APP_FAILED;
							// The start-failure message carries text from transErrorMsg. The
							// exception paths send no obj, and case START_APP_FAILED then shows an empty
							// detail.
							msg.obj = T_Protocol.transErrorMsg(ret);
							handler.sendMessage(msg);
						}

					}
				}.start();
			}

			break;

		case R.id.mute_msg_button:
			// The button toggles: with do-not-disturb on it sends 0 to turn it off, otherwise it
			// sends 1 to turn it on.
			if (appIsNodisturb) {
				new Thread() {
					@Override
					public void run() {
						int ret_nomessage = 0;
						try {
							ret_nomessage = T_Protocol
									.ServiceSetAppNodisturb(
											Integer.parseInt(appid), 0);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							Message msg = Message.obtain();
							msg.what = mymessage.CLOSE_APP_FAILED;
							handler.sendMessage(msg);
							return;
						}

						if (ret_nomessage == mymessage.PROTOCOL_SUCCESS) {
							// The flag and the shared entry are written before
							// NODISTURB_APP_SUCCESS is posted, so the handler redraws from the new
							// value.
							appIsNodisturb = false;
							// Writes "0" into the first matching shared entry so a later onCreate
							// shows the new state; if no entry matches, only the flag changes.
							for (int i = 0; i < T_RuntimeManager.appInfo.size(); i++) {
								if (appid
										.equals(T_RuntimeManager.appInfo
												.get(i).appid)) {
									T_RuntimeManager.appInfo.get(i).nodisturb = "0";
									break;
								}
							}

							handler.sendEmptyMessage(mymessage.NODISTURB_APP_SUCCESS);
						} else {
							Message msg = Message.obtain();
							msg.what = mymessage.NODISTURB_APP_FAILED;
							handler.sendMessage(msg);
						}
					}
				}.start();
			} else {
				new Thread() {
					@Override
					public void run() {
						int ret_nomessage = 0;
						try {
							ret_nomessage = T_Protocol
									.ServiceSetAppNodisturb(
											Integer.parseInt(appid), 1);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							Message msg = Message.obtain();
							msg.what = mymessage.START_APP_FAILED;
							handler.sendMessage(msg);
							return;
						}

						if (ret_nomessage == mymessage.PROTOCOL_SUCCESS) {
							// The flag is set before NODISTURB_APP_SUCCESS is posted, so the
							// handler draws the "on" icon.
							appIsNodisturb = true;

							for (int i = 0; i < T_RuntimeManager.appInfo.size(); i++) {
								if (appid
										.equals(T_RuntimeManager.appInfo
												.get(i).appid)) {
									T_RuntimeManager.appInfo.get(i).nodisturb = "1";
									break;
								}
							}

							handler.sendEmptyMessage(mymessage.NODISTURB_APP_SUCCESS);
						} else {
							Message msg = Message.obtain();
							msg.what = mymessage.NODISTURB_APP_FAILED;
							handler.sendMessage(msg);
						}
					}
				}.start();
			}

			break;
		// Runs on the main thread: removes the app's stored messages and new-message records,
		// resets its in-memory count, shows a toast, then asks the running-app list to refresh its
		// message counts.
		case R.id.clear_appmsg_button:
			T_OperateDatabase.clearAppMessage(this, Integer.parseInt(appid));
			T_OperateDatabase.clearNewMessage(this, Integer.parseInt(appid));
			T_RuntimeManager.clearAppInfoMsgCount(Integer.parseInt(appid));
			Toast.makeText(this, "清除成功", Toast.LENGTH_LONG).show();
			ActivityRunningApp.runInstance.handler.sendEmptyMessage(mymessage.RUNNINGAPP_REFRESHMSG);
			break;
		}
	}

	/**
	 * Static handle to the open screen; null before onCreate and after onDestroy.
	 */
	public static ActivityRunningAppRightConfig araInstance = null;

	/**
	 * Runs on the main thread. NOTICE_APPMANAGER_STATE is not sent from this class; it re-reads run
	 * status from appInfo, which can be changed elsewhere.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case mymessage.NOTICE_APPMANAGER_STATE:
				// Skips the redraw when appInfo is null; otherwise applies the same
				// "0"-means-stopped mapping as onCreate to the first matching entry.
				if (T_RuntimeManager.appInfo != null) {
					final int length = T_RuntimeManager.appInfo
							.size();
					for (int i = 0; i < length; i++) {
						if (appid.equals(T_RuntimeManager.appInfo.get(i).appid)) {
							if (T_RuntimeManager.appInfo.get(i).runstatus
									.equals("0")) {
								appRunStatus = false;
								appManagerIcon
										.setImageResource(R.drawable.app_run_icon);
								appManagerTxt
										.setText(R.string.app_start_manager);
								appManagerBtn
										.setImageResource(R.drawable.app_run_button);
							} else {
								appRunStatus = true;
								appManagerIcon
										.setImageResource(R.drawable.app_stop_icon);
								appManagerTxt
										.setText(R.string.app_stop_manager);
								appManagerBtn
										.setImageResource(R.drawable.app_stop_button);
							}
							break;
						}
					}
				}
				break;

			case mymessage.START_APP_SUCCESS:
				appRunStatus = true;
				appManagerIcon.setImageResource(R.drawable.app_stop_icon);
				appManagerTxt.setText(R.string.app_stop_manager);
				appManagerBtn.setImageResource(R.drawable.app_stop_button);
				break;
			case mymessage.START_APP_FAILED:
				// Only the non-success return path attaches text; the exception paths leave obj
				// null, so the toast ends after the fixed prefix.
				String errorMsg = msg.obj != null ? msg.obj.toString() : "";
				 Toast.makeText(context, "云应用启动失败!错误信息:"+errorMsg, Toast.LENGTH_SHORT)
						.show();
				break;
			case mymessage.CLOSE_APP_SUCCESS:
				// Stop success writes "0" into the shared entry so onCreate and
				// NOTICE_APPMANAGER_STATE agree. It then asks ActivityRunningApp to refresh if that
				// screen exists.
				for (int i = 0; i < T_RuntimeManager.appInfo.size(); i++) {
					// runstatus is rewritten only when it is not already "0"; the loop stops at
					// the first matching entry.
					if (T_RuntimeManager.appInfo.get(i).appid.equals(appid)) {
						if (!T_RuntimeManager.appInfo.get(i).runstatus
								.equals("0")) {
							T_RuntimeManager.appInfo.get(i).runstatus = "0";
						}
						break;
					}
				}

				// The refresh is skipped when the running-app screen or its handler does not
				// exist.
				if (ActivityRunningApp.runInstance != null
						&& ActivityRunningApp.runInstance.handler != null) {
					ActivityRunningApp.runInstance.handler
							.sendEmptyMessage(mymessage.APP_REFRESHSTATUS);
				}

				appRunStatus = false;
				appManagerIcon.setImageResource(R.drawable.app_run_icon);
				appManagerTxt.setText(R.string.app_start_manager);
				appManagerBtn.setImageResource(R.drawable.app_run_button);
				break;
			case mymessage.CLOSE_APP_FAILED:
				Toast.makeText(context, "关闭云应用失败!", Toast.LENGTH_SHORT)
						.show();
				break;
			case mymessage.NODISTURB_APP_SUCCESS:
				// The worker thread already flipped appIsNodisturb, so the icon simply follows the
				// current flag.
				if (appIsNodisturb) {
					appMsgMuteButton.setImageResource(R.drawable.mutemsg_notite_on);
				} else {
					appMsgMuteButton.setImageResource(R.drawable.mutemsg_notite_off);
				}
				break;
			case mymessage.NODISTURB_APP_FAILED:
				Toast.makeText(context, "云应用免打扰信息设置失败!",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static reference and undoing addActivity stop other code from reaching this
		// screen after it is destroyed.
		araInstance = null;
		MyApplication.getInstance().removePointActivity(this);
	}

}
