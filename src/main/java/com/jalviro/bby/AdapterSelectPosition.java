/*
 * Shows a list of place names, colouring the one equal to the selected name given at construction
 * blue and all others dark grey. The selection is fixed for the adapter's lifetime, so showing a
 * new choice needs a new adapter.
 */
package com.jalviro.bby;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 地点列表(省份或城市),已选中的地点用不同颜色标出
 */
public class AdapterSelectPosition extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> data;
	private String selected;

	public AdapterSelectPosition(Context context, ArrayList<String> positions, String selectedPosition) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = positions;
		selected = selectedPosition;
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
			convertView = inflater.inflate(R.layout.adater_position_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.item_position);
		String item = data.get(position);
		name.setText(item);
		// 当前已选的地点显示为蓝色
		if (item != null && item.equals(selected)) {
			name.setTextColor(Color.rgb(0x1e, 0x88, 0xe5));
		} else {
			name.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		}
		return convertView;
	}
}
