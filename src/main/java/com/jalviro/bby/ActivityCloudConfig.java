/*
 * Shows the user's cloud storage use and app quota. onCreate binds the views and calls init, which
 * runs the blocking protocol request on a new thread, parses the reply into the shared info field
 * and posts one result code to the handler. The handler is bound to the main thread that built the
 * activity; it fills the three text views or shows a toast. The activity registers with
 * MyApplication on create and removes itself on destroy.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityCloudConfig extends Activity implements View.OnClickListener{

	private Context context = null;
	private ImageButton backButton = null;
	private CloudConfigInfo info = null;
	
	private TextView cloudTotalSize = null;
	private TextView applicationCount = null;
	private TextView applicationInstall = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cloud_config);
		context = this;	
		MyApplication.getInstance().addActivity(this);
		backButton = (ImageButton) findViewById(R.id.cloudconfig_back_btn);
		backButton.setOnClickListener(this);
		cloudTotalSize = (TextView) findViewById(R.id.cloudtotalsize);
		applicationCount = (TextView) findViewById(R.id.cloudmaxcount);
		applicationInstall = (TextView) findViewById(R.id.appconfig_installcount);
		// The views are looked up before the request starts, because the handler writes into them
		// once the worker thread reports back.
		init();
	}
	
	// GETCLOUDCONFIG_FAILED: request failed, GETCLOUDCONFIG_SUCCESS: info loaded,
	// PARSECLOUDCONFIG_FAILED: parse failed
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case mymessage.GETCLOUDCONFIG_SUCCESS:
				// Both sizes arrive as numeric strings, and Long.parseLong turns them into longs
				// for getFileSize; used size is shown first, then total.
				cloudTotalSize.setText(T_RuntimeManager.getFileSize(Long.parseLong(info.cloudusesize))+"/"+T_RuntimeManager.getFileSize(Long.parseLong(info.cloudtotalsize)));
				applicationCount.setText(info.channelusedcount+"个/"+info.channeltotalcount+"个");
				applicationInstall.setText(info.locationcount+"个"); 
				break;
			case mymessage.GETCLOUDCONFIG_FAILED:
				// arg1 carries the code parsed from the reply's "Err:" suffix, which transErrorMsg
				// turns into text.
				Toast.makeText(context, "获取云系统信息失败" + T_Protocol.transErrorMsg(msg.arg1), Toast.LENGTH_LONG).show();
				break;
			case mymessage.PARSECLOUDCONFIG_FAILED:
				Toast.makeText(context, "解析云系统信息失败", Toast.LENGTH_LONG).show();
				break;
			}
		}	
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cloudconfig_back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	public void init() {
		new Thread() {
			public void run() {
				String ret = T_Protocol.ServiceGetUserCloudInfo();
				if (ret.startsWith("Err:")) {
					// For a reply of "Err:12" the text after the four-character prefix is "12", so
					// errCode is 12; parseInt needs that text to be a plain integer.
					int errCode = Integer.parseInt(ret.substring("Err:".length(), ret.length()));
					Message msg = new Message();
					msg.what = mymessage.GETCLOUDCONFIG_FAILED;
					msg.arg1 = errCode;
					handler.sendMessage(msg);
				} else {
					// info is written here on the worker thread, and the handler reads it only
					// after the success message sent below this assignment.
					info = T_RuntimeManager.cloudConfigInfoParseJSONArray(ret);
					if (info != null)
						handler.sendEmptyMessage(mymessage.GETCLOUDCONFIG_SUCCESS);
					else
						handler.sendEmptyMessage(mymessage.PARSECLOUDCONFIG_FAILED);
				}
			}
		}.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removePointActivity(this);
	}

}
