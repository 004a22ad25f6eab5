/*
 * Carries the six text attributes of one item in an app's custom view (title, id, type, value,
 * description, style) with no logic of its own.
 */
package com.jalviro.bby;

public class AppViewMsgInfo {

	public String title;
	public String id;
	public String type;
	public String value;
	public String desc;
	public String style;
	
	public AppViewMsgInfo(String title,String id,
							String type,String value,
							String desc,String style){
		this.title = title;
		this.id = id;
		this.type = type;
		this.value = value;
		this.desc = desc;
		this.style = style;
	}
}
