/*
 * Listens for connectivity-change broadcasts and, for each one, checks on a new thread whether the
 * mobile or Wi-Fi network is in any state other than disconnected. The result is stored in
 * isConnected and sent as NOTICE_ONLINE_MSG or NOTICE_OFFLINE_MSG to ActivityMyApp's handler, and
 * to ActivityRunningApp's handler when that instance exists. It is then passed to the
 * GetConnectState observer, if one was set. While ActivityMyApp.myInstance is null, a check does
 * nothing at all.
 */
package com.jalviro.bby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.TimerTask;

public class NetWorkBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Starts true and is overwritten by every check that runs.
	 */
	private boolean isConnected;
	private GetConnectState onGetConnectState;

	public NetWorkBroadcastReceiver()
	{
		isConnected=true;
	}

	public interface GetConnectState
	{
		public void GetState(boolean isConnected);
	}

	public void setOnGetConnectState(GetConnectState onGetConnectState)
	{
		this.onGetConnectState = onGetConnectState;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{
			Log.e("onReceive", "onReceive-CONNECTIVITY_ACTION");
			// CheckNetworkTask is a TimerTask but runs here as a plain Runnable on its own thread,
			// using the application context rather than the broadcast's context.
			new Thread(new CheckNetworkTask(MyApplication.getInstance())).start();
		}
	}
	class CheckNetworkTask extends TimerTask
	{
		private Context context;

		public CheckNetworkTask(Context context)
		{
			this.context = context;
		}

		@Override
		public void run()
		{
			if(ActivityMyApp.myInstance!=null)
			{
				if(isConnectNet())
				{
					isConnected=true;
					// NOTICE_ONLINE_MSG: network connected
					ActivityMyApp.myInstance.handler.sendEmptyMessage(mymessage.NOTICE_ONLINE_MSG);

					if(ActivityRunningApp.runInstance!=null)
					{
						ActivityRunningApp.runInstance.handler.sendEmptyMessage(mymessage.NOTICE_ONLINE_MSG);
					}
				}
				else
				{
					isConnected=false;
					// NOTICE_OFFLINE_MSG: network disconnected
					ActivityMyApp.myInstance.handler.sendEmptyMessage(mymessage.NOTICE_OFFLINE_MSG);

					if(ActivityRunningApp.runInstance!=null)
					{
						ActivityRunningApp.runInstance.handler.sendEmptyMessage(mymessage.NOTICE_OFFLINE_MSG);
					}
				}

				if (onGetConnectState!=null) //通知注册观察者
				{
					onGetConnectState.GetState(isConnected); 
				}
			}
		}

		/********* check the net working state ********/
		private boolean isConnectNet()
		{
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileInfo = manager.getNetworkInfo(0); // this is GPRS
			NetworkInfo wifiInfo = manager.getNetworkInfo(1); // this is WIFI
			// CONNECTING or SUSPENDED also count as connected, while a null NetworkInfo, for a
			// type the device lacks, counts as disconnected.
			if ((mobileInfo != null && !mobileInfo.getState().equals(NetworkInfo.State.DISCONNECTED))
							|| (wifiInfo != null && !wifiInfo.getState().equals(NetworkInfo.State.DISCONNECTED)))
			{
				return true;
			}
			return false;
		}
	}
}
