/*
 * Shows the user's balance, passed in as the USERBALANCE string extra, and opens the
 * recharge-record and consumption-record screens on tap. Every clickable row is wired to the
 * single onClick, which switches on the tapped view's id. The activity registers with
 * MyApplication on create and unregisters on destroy.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 余额界面
 * 
 * @abstract ActivityBalance
 * 
 */
public class ActivityBalance extends Activity implements View.OnClickListener
{
	private ImageButton backButton = null;
	private String balance = null;
	private TextView userBalance = null;
	private LinearLayout rechargeLayout = null;
	private LinearLayout rechargeRecordLayout = null;
	private LinearLayout consumeRecordLayout = null;
	private Context context = null;

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_balance);
		// Kept so the intents built in onClick can use this activity as their context.
		context = this;
		MyApplication.getInstance().addActivity(this);
		balance = this.getIntent().getStringExtra("USERBALANCE");

		backButton = (ImageButton) findViewById(R.id.balance_back_btn);
		backButton.setOnClickListener(this);
		userBalance = (TextView) findViewById(R.id.per_balance);
		// The extra is shown as-is with the T币 suffix, so a value of "25" reads "25T币".
		userBalance.setText(balance + "T币");

		rechargeLayout = (LinearLayout) findViewById(R.id.recharge_layout);
		rechargeLayout.setOnClickListener(this);
		rechargeRecordLayout = (LinearLayout) findViewById(R.id.recharge_record_layout);
		rechargeRecordLayout.setOnClickListener(this);
		consumeRecordLayout = (LinearLayout) findViewById(R.id.consume_record_layout);
		consumeRecordLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// An id without a case reaches default and nothing happens.
		switch (v.getId()) 
		{
		case R.id.balance_back_btn:
			finish();
			break;
		case R.id.recharge_record_layout:
			Intent intent = new Intent();
			intent.setClass(context, ActivityRechargeRecord.class);
			startActivity(intent);
			break;
		case R.id.consume_record_layout:
			Intent in = new Intent();
			in.setClass(context, ActivityConsumeRecord.class);
			startActivity(in);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		MyApplication.getInstance().removePointActivity(this);
	}
}
