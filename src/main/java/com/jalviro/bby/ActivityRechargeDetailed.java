/*
 * Shows the details of one recharge record passed as the serializable "RECHARGECORDINFO" extra:
 * amount, payment method, time and order number, plus the user's balance. The back button closes
 * the screen.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

public class ActivityRechargeDetailed extends Activity implements
		View.OnClickListener {
	private ImageButton backButton;

	private TextView rechargeMoney;
	private TextView rechargeWay;
	private TextView rechargeTime;
	private TextView rechargeOrder;
	private TextView rechargeBalance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge_detail);
		MyApplication.getInstance().addActivity(this);
		
		// The extra has to be present, because the record's fields are read below without a null
		// check.
		RechargeRecordInfo rechargeRecord = (RechargeRecordInfo) getIntent().getSerializableExtra("RECHARGECORDINFO");
		
		backButton = (ImageButton) findViewById(R.id.recharge_detail_back_btn);
		backButton.setOnClickListener(this);

		rechargeMoney = (TextView) findViewById(R.id.recharge_detail_money);
		rechargeWay = (TextView) findViewById(R.id.recharge_detail_way);
		rechargeTime = (TextView) findViewById(R.id.recharge_detail_time);
		rechargeOrder = (TextView) findViewById(R.id.recharge_detail_order);
		rechargeBalance = (TextView) findViewById(R.id.recharge_detail_balance);

		// The amount is prefixed with "+", so a paymoney of 50 is shown as "+50".
		rechargeMoney.setText("+" + rechargeRecord.paymoney);
		rechargeWay.setText(rechargeRecord.bankname);
		rechargeTime.setText(rechargeRecord.paydate);
		rechargeOrder.setText(rechargeRecord.orderno);
		// The balance is the user's current balance from userInfo, not a value stored in the
		// record, and 云币 is appended as its unit.
		rechargeBalance.setText(T_RuntimeManager.userInfo.userBalance+"云币");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recharge_detail_back_btn:
			finish();
			break;
		}
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();
		// Removes the activity that was added to the application list in onCreate.
		MyApplication.getInstance().removePointActivity(this);
	}
}
