/*
 * Holds one pushed message: owning app id, message id, type code checked against the mymessage
 * constants, text, rcpath, creation date and an app name set separately. It is Serializable so
 * lists of it can be carried in broadcast Intent extras.
 */
package com.jalviro.bby;

import java.io.Serializable;

public class MessageInfo implements Serializable{

	public int appid;
	public int msgid;
	public int msgtype;
	public String message;
	public String rcpath;
	public String createdate;
	public String appname;

	public MessageInfo(int appid,
					   int msgid,
					   int msgtype,
					   String message,
					   String rcpath,
					   String createdate){
		this.appid=appid;
		this.msgid=msgid;
		this.msgtype=msgtype;
		this.message=message;
		this.rcpath=rcpath;
		this.createdate=createdate;

	}
	/**
	 * Leaves msgid at 0 and rcpath, createdate and appname at null, so adapters that show the date
	 * print nothing for these messages.
	 */
	public MessageInfo(int appid,
			   		   int msgtype,
			   		   String message){
			this.appid=appid;
			this.msgtype=msgtype;
			this.message=message;
	}
	
	public void setAppName(String appname){
		this.appname = appname;
	}
}
