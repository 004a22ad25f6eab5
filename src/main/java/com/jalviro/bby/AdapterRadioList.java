/*
 * Backs a single-choice list in which tapping a row does not mark it but at once sends the row's
 * string to the Handler passed in, as a Message with what 9437252 and obj set to the string. Any
 * selection state, and whatever follows the tap, belongs to the owner of that handler.
 */
package com.jalviro.bby;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 单选配置列表:点击某一项即把该项(String)以 9437252 消息发给 handler 提交
 */
public class AdapterRadioList extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> data;
	private Handler handler;

	public AdapterRadioList(Context context, ArrayList<String> list, Handler handler) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_setappconfig_radio_list, parent, false);
		}
		final String item = data.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.radio_name);
		name.setText(item);
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Message.obtain takes a pooled message; the listener is rebound on every getView,
				// so a recycled row sends its current item, not the one it first showed.
				Message msg = Message.obtain();
				msg.what = 9437252;
				msg.obj = item;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
