/*
 * Holds an app's detail record as strings: image URL, id, name, version, run status, source,
 * created and updated dates, intro, file size, bingfanum, login count, indate and location status.
 * It is Serializable so the whole record can be passed between activities.
 */
package com.jalviro.bby;

import java.io.Serializable;

public class MyAppDetailsInfo implements Serializable{

	public String imgurl;
	public String appid;
	public String appname;
	public String appver;
	public String runstatus;
	public String source;
	public String createdate;
	public String updatedate;
	public String intro;
	public String filesize;
	public String bingfanum;
	public String loginnum;
	public String indate;
	public String locationstatus;
	/**
	 * Every argument is stored as given; numbers such as the file size and login count stay
	 * strings, so callers must parse them before any arithmetic.
	 */
	public MyAppDetailsInfo(String imgurl, String appid, String appname,
			String appver, String runstatus, String source, String createdate,
			String updatedate, String intro, String filesize, String bingfanum,
			String loginnum, String indate, String locationstatus)
	{
		this.imgurl=imgurl;
		this.appid=appid;
		this.appname=appname;
		this.appver=appver;
		this.runstatus=runstatus;
		this.source=source;
		this.createdate=createdate;
		this.updatedate=updatedate;
		this.intro=intro;
		this.filesize=filesize;
		this.bingfanum=bingfanum;
		this.loginnum=loginnum;
		this.indate=indate;
		this.locationstatus=locationstatus;
		
	}
}
