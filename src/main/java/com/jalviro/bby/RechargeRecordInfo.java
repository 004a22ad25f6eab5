/*
 * Holds one recharge record as six public strings set by the constructor, amount and date
 * included; Serializable lets it pass through Java serialization.
 */
package com.jalviro.bby;

import java.io.Serializable;

public class RechargeRecordInfo implements Serializable
{
	public String id;
	public String uid;
	public String orderno;
	public String paymoney;
	public String bankname;
	public String paydate;

	public RechargeRecordInfo(String id, String uid, String orderno, String paymoney, String bankname, String paydate)
	{
		this.id = id;
		this.uid = uid;
		this.orderno = orderno;
		this.paymoney = paymoney;
		this.bankname = bankname;
		this.paydate = paydate;
	}
}
