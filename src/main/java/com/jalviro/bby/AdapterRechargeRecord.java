/*
 * Feeds a ListView of recharge records that mixes month header rows and single recharge rows from
 * one FinanceEntity list, each kind with its own layout. getItemViewType gives 0 for headers and 1
 * for entries, and the view type count of 2 keeps recycled rows within the same kind, so the
 * tagged ViewHolder matches the layout. A header shows its month and the exact decimal total of
 * the entries after it; an entry shows bank name, date and amount, all with a plus sign.
 */
package com.jalviro.bby;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;

public class AdapterRechargeRecord extends BaseAdapter {
	private LayoutInflater inflater = null;
	private ArrayList<FinanceEntity> data;
	
	public AdapterRechargeRecord(Context context,ArrayList<FinanceEntity> financeEntities) {
		data = financeEntities;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getItemViewType(int position) {
		return data.get(position).isMonth?0:1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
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
		if(data.get(position).isMonth){
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();	
				convertView = inflater.inflate(R.layout.adapter_month_item, null);
				viewHolder.rechargeMonth = (TextView)convertView.findViewById(R.id.recharge_month);
				viewHolder.rechargeMoneySum = (TextView)convertView.findViewById(R.id.recharge_money_sum);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
				
			// Sum the entries that follow this month header up to the next one
			BigDecimal sum = BigDecimal.ZERO;
	    	// Each header bind rescans its entries; a header followed directly by another, or at
	    	// the end of the list, shows "+0".
	    	for(int i = position+1;i<data.size();i++){
	    		if(data.get(i).isMonth){
	    			break;
	    		}else{
	    			// BigDecimal keeps decimal amounts exact: "10.50" and "5" give 15.50, shown as
	    			// "+15.50"; a paymoney that is not a number string makes the constructor throw
	    			// NumberFormatException.
	    			sum = sum.add(new BigDecimal(data.get(i).paymoney));
	    		}    			
	    	}	  
	    	viewHolder.rechargeMoneySum.setText("+"+sum);
				
			// The month's date text is followed by a fixed suffix.
			viewHolder.rechargeMonth.setText(data.get(position).date+"\u5145\u503c");
		}else{
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();	
				convertView = inflater.inflate(R.layout.adapter_finance_item, null);
				viewHolder.rechargeWay = (TextView)convertView.findViewById(R.id.recharge_way);
				viewHolder.rechargeTime = (TextView)convertView.findViewById(R.id.recharge_time);
				viewHolder.rechargeMoney = (TextView)convertView.findViewById(R.id.recharge_money);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The bank name is followed by the same fixed suffix used on the header.
			viewHolder.rechargeWay.setText(data.get(position).bankname+"\u5145\u503c");
			viewHolder.rechargeTime.setText(data.get(position).paydate);
			viewHolder.rechargeMoney.setText("+"+data.get(position).paymoney);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		TextView rechargeWay;
		TextView rechargeMoney;
		TextView rechargeTime;
		TextView rechargeMonth;
		TextView rechargeMoneySum;
	}
}
