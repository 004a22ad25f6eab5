/*
 * Receives broadcasts carrying a list of MessageInfo under the BBY_BORADCOST_MSG extra. It
 * refreshes T_RuntimeManager's global data first, then hands the list to its local message
 * processing.
 */
package com.jalviro.bby;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public class MyBroadcastReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {

		// The key is matched exactly as spelled, so the sender must use the same string.
		ArrayList<MessageInfo> messageInfolist = (ArrayList<MessageInfo>)intent.getSerializableExtra("BBY_BORADCOST_MSG");
		Log.e("onReceive","onReceive+"+messageInfolist+" messageInfolist size+"+messageInfolist.size());

		// Runs before localProcessMsg, so message processing sees the refreshed global data.
		T_RuntimeManager.updateGlobalData();
		T_RuntimeManager.localProcessMsg(messageInfolist);
		
	}
}
