/*
 * Holds one finance list entry; isMonth is a flag stored beside the date, id, amount, bank name
 * and payment date.
 */
package com.jalviro.bby;

public class FinanceEntity {

	public boolean isMonth;
	public String date;
	public String id;
	public String paymoney;
	public String bankname;
	public String paydate;
	public FinanceEntity(boolean isMonth,
						 String date,
						 String id,
						 String paymoney,
						 String bankname,
						 String paydate){
		this.isMonth=isMonth;
		this.date=date;
		this.id=id;
		this.paymoney=paymoney;
		this.bankname=bankname;
		this.paydate=paydate;
	}
}
