/*
 * Shows one consume record passed in by the record list, reusing the recharge detail layout with
 * its type title and amount label replaced by consume wording. onCreate reads the serialized
 * ConsumeRecordInfo extra and fills every field once. The activity registers with MyApplication
 * and removes itself again in onDestroy.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

public class ActivityConsumeDetailed extends Activity implements View.OnClickListener{

	private ImageButton backButton = null;
	private TextView rechargeMoney = null;
	private TextView rechargeWay = null;
	private TextView rechargeTime = null;
	private TextView rechargeOrder = null;
	private TextView rechargeBalance = null;
	
	private TextView financeDetailType = null;	
	private TextView consumeMoney = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge_detail);		
		MyApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		// The key must match the one ActivityConsumeRecord puts in the bundle. The record is read
		// unconditionally below, so this screen is meant to be opened only with the extra set.
		ConsumeRecordInfo mConsumeRecordInfo = (ConsumeRecordInfo)intent.getSerializableExtra("CONSUMERECORDINFO");
		backButton = (ImageButton)findViewById(R.id.recharge_detail_back_btn);
		backButton.setOnClickListener(this);
		rechargeMoney = (TextView)findViewById(R.id.recharge_detail_money);
		rechargeWay = (TextView)findViewById(R.id.recharge_detail_way);
		rechargeTime = (TextView)findViewById(R.id.recharge_detail_time);
		rechargeOrder = (TextView)findViewById(R.id.recharge_detail_order);
		rechargeBalance = (TextView)findViewById(R.id.recharge_detail_balance);		
		
		financeDetailType = (TextView)findViewById(R.id.finance_detail_type);
		financeDetailType.setText("消费明细");
		consumeMoney = (TextView)findViewById(R.id.income_consume);
		consumeMoney.setText("出账金额");
		
		// The amount is shown as outgoing by putting a minus sign in front of the stored paymoney
		// text.
		rechargeMoney.setText("-"+mConsumeRecordInfo.paymoney);
		rechargeWay.setText(mConsumeRecordInfo.detail);
		rechargeTime.setText(mConsumeRecordInfo.createdate);
		rechargeOrder.setText(mConsumeRecordInfo.orderno);
		// The balance comes from the global user info held by T_RuntimeManager, not from the
		// record. It shows whatever balance is held there when the screen opens.
		rechargeBalance.setText(T_RuntimeManager.userInfo.userBalance+"云币");
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.recharge_detail_back_btn:
			this.finish();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removePointActivity(this);
	}

}
