/*
 * Holds one configuration entry as five public strings; the constructor stores its type and id
 * arguments in configtype and configid.
 */
package com.jalviro.bby;

public class SetAppConfigInfo
{

	public String msgtype;// 消息类型
	public String configtype;
	public String values;
	public String content;
	public String configid;

	public SetAppConfigInfo(String msgtype, String type, String values, String content, String id)
	{
		this.msgtype = msgtype;
		this.configtype = type;
		this.values = values;
		this.content = content;
		this.configid = id;
	}
}
