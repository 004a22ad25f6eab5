/*
 * Backs a multi-select list in which each row shows one string with a checkbox. The checked
 * strings live in the selectCheckBox list of the static ActivityRunAppCustomView.conInstance, not
 * in the adapter. Construction resets that list, getView derives each box's state from it, and
 * both the box and the whole row write changes back through setSelected, so the shared list, not
 * the row views, decides what is selected.
 */
package com.jalviro.bby;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 多选配置列表:勾选状态同步到 ActivityRunAppCustomView.conInstance.selectCheckBox,提交时读取
 */
public class AdapterCheckBoxList extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> data;

	public AdapterCheckBoxList(Context context, ArrayList<String> list) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = list;
		// 每个多选视图从空的已选列表开始
		if (ActivityRunAppCustomView.conInstance != null) {
			// Replacing the list here discards selections made through an earlier adapter; if
			// conInstance is null nothing is reset, and setSelected later ignores clicks.
			ActivityRunAppCustomView.conInstance.selectCheckBox = new ArrayList<String>();
		}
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
			convertView = inflater.inflate(R.layout.activity_setappconfig_checkbox_list, parent, false);
		}
		final String item = data.get(position);
		TextView text = (TextView) convertView.findViewById(R.id.checkbox_text);
		final CheckBox box = (CheckBox) convertView.findViewById(R.id.checkbox_name);
		text.setText(item);
		ActivityRunAppCustomView con = ActivityRunAppCustomView.conInstance;
		// 勾选状态以已选列表为准,行被复用时不会错位
		box.setChecked(con != null && con.selectCheckBox != null && con.selectCheckBox.contains(item));
		// Tapping the box has already flipped its state, so this listener only records the new
		// value.
		box.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelected(item, box.isChecked());
			}
		});
		// 点击整行也切换勾选
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A row tap does not reach the box, so the box is toggled by hand before its state
				// is recorded.
				box.toggle();
				setSelected(item, box.isChecked());
			}
		});
		return convertView;
	}

	/**
	 * Adds or removes item in the shared list, creating the list if it is missing. The contains
	 * check stops this method adding duplicates, so remove(item), which drops only the first
	 * match, clears the item fully. Does nothing when conInstance is null.
	 */
	private void setSelected(String item, boolean checked) {
		ActivityRunAppCustomView con = ActivityRunAppCustomView.conInstance;
		if (con == null) {
			return;
		}
		if (con.selectCheckBox == null) {
			con.selectCheckBox = new ArrayList<String>();
		}
		if (checked) {
			if (!con.selectCheckBox.contains(item)) {
				con.selectCheckBox.add(item);
			}
		} else {
			con.selectCheckBox.remove(item);
		}
	}
}
