/*
 * Holds an app list entry (image URL, id, name, run status, source, last message, nodisturb flag
 * and unread count) and makes it Parcelable. writeToParcel and CREATOR.createFromParcel handle the
 * same eight fields in the same order, which is what lets a parcel rebuild the object field by
 * field.
 */
package com.jalviro.bby;

import android.os.Parcel;
import android.os.Parcelable;

public class MyAppInfo implements Parcelable {

	public String imgurl;
	public String appid;
	public String appname;
	public String runstatus;
	public String source;
	public String lastMsg;
	public String nodisturb;
	public int newMsgCount;
	
	/**
	 * Used by CREATOR, which fills the fields after construction.
	 */
	public MyAppInfo(){}
	public MyAppInfo(String imgurl, String appid, String appname,
			String runstatus, String source,String lastmsg, String nodisturb,
			int newMsgCount) {
		this.imgurl = imgurl;
		this.appid = appid;
		this.appname = appname;
		this.runstatus = runstatus;
		this.source = source;
		this.lastMsg = lastmsg;
		this.nodisturb = nodisturb;
		this.newMsgCount = newMsgCount;
	}
	
	public void SetLasgMsg(String msg)
	{
		this.lastMsg=msg;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * The write order here is the read order in createFromParcel; adding, removing or reordering a
	 * field on one side only would shift every later value.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imgurl);
		dest.writeString(appid);
		dest.writeString(appname);
		dest.writeString(runstatus);
		dest.writeString(source);
		dest.writeString(lastMsg);
		dest.writeString(nodisturb);
		dest.writeInt(newMsgCount);
	}
    /**
     * Parcelable requires this public static field named CREATOR to rebuild instances and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<MyAppInfo> CREATOR = new Parcelable.Creator<MyAppInfo>() {
    
        @Override
        public MyAppInfo createFromParcel(Parcel source) {
        	MyAppInfo appinfo = new MyAppInfo();
        	appinfo.imgurl = source.readString();
        	appinfo.appid = source.readString();
        	appinfo.appname = source.readString();
        	appinfo.runstatus = source.readString();
        	appinfo.source = source.readString();
        	appinfo.lastMsg = source.readString();
        	appinfo.nodisturb = source.readString();
        	appinfo.newMsgCount = source.readInt();
            return appinfo;
        }
    
        @Override
        public MyAppInfo[] newArray(int size) {
            return new MyAppInfo[size];
        }
    };
    
}
