/*
 * Backs the lock-screen message list with one row per MessageInfo, in the list's own order with no
 * reversal. Each row from adapter_lock_msg_item shows the app name, a one-line body and the
 * creation date, using a ViewHolder cached in the row tag. Picture and config messages show a
 * fixed bracketed label instead of their raw message text.
 */
package com.jalviro.bby;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterScreenLockMsg extends BaseAdapter{
	
	/**
	 * Public and kept by reference, so the activity can change the messages and refresh the list.
	 */
	public ArrayList<MessageInfo> lockMsg;
	private LayoutInflater mInflater;
	
	public AdapterScreenLockMsg(ActivityLockScreenMsg screenLockActivity,
			ArrayList<MessageInfo> lockMsg)
	{
		this.lockMsg = lockMsg;
		mInflater = LayoutInflater.from(screenLockActivity);
	}
	
	@Override
	public int getCount() {
		return lockMsg.size();
	}

	@Override
	public Object getItem(int position) {
		return lockMsg.get(position);
	}

	@Override
	public long getItemId(int position) {
		return lockMsg.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null)
		{
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.adapter_lock_msg_item, null);
			holder.msgNameText=(TextView)convertView.findViewById(R.id.lock_msg_name);
			holder.msgTextText=(TextView)convertView.findViewById(R.id.lock_msg_text);
			holder.msgTimeText=(TextView)convertView.findViewById(R.id.lock_msg_time);
			convertView.setTag(holder);
		}else
		{
			holder=(ViewHolder)convertView.getTag();
		}
		// Picture messages carry a URL and config messages carry config data in message, so both
		// get a short label; every other type shows message as is.
		int msgtype = lockMsg.get(position).msgtype;

		holder.msgNameText.setText(lockMsg.get(position).appname);
		if (msgtype == mymessage.PICTURE_MESSAGE) {
			holder.msgTextText.setText("[图片]");
		}else if(msgtype == mymessage.CONFIG_MESSAGE){
			holder.msgTextText.setText("[配置]");
		}else{
			holder.msgTextText.setText(lockMsg.get(position).message);
		}
		holder.msgTimeText.setText(lockMsg.get(position).createdate);
		return convertView;
	}
	class ViewHolder{
		TextView msgNameText;
		TextView msgTextText;
		TextView msgTimeText;
	}

}
