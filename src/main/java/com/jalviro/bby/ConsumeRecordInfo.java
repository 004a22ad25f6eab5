/*
 * Holds one consumption record as strings (record id, user id, account, order number, type,
 * service id, detail, amount paid and creation date). It implements Serializable so a record can
 * travel in an Intent or Bundle extra.
 */
package com.jalviro.bby;

import java.io.Serializable;

public class ConsumeRecordInfo implements Serializable{

	public String id;
	public String uid;
	public String account;
	public String orderno;
	public String type;
	public String servid;
	public String detail;
	public String paymoney;
	public String createdate;
	public ConsumeRecordInfo(String id,
							 String uid,
							 String account,
							 String orderno,
							 String type,
							 String servid,
							 String detail,
							 String paymoney,
							 String createdate){
		this.id=id;
		this.uid=uid;
		this.account=account;
		this.orderno=orderno;
		this.type=type;
		this.servid=servid;
		this.detail=detail;
		this.paymoney=paymoney;
		this.createdate=createdate;
	}
}
