/*
 * Holds one user's account profile as public string fields, money values included, and can be sent
 * through a Parcel, which is how the bound service's getUserInfo hands it to
 * T_Protocol.ServiceGetUserInfo. writeToParcel writes the twelve strings in a fixed order, and
 * CREATOR reads them back in that same order into a default-constructed instance, so the two lists
 * must change together.
 */
package com.jalviro.bby;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
	private static final String TAG = "UserInfo";
	public String userAccount;
	public String userID;
	public String userMobile;
	public String userEmail;
	public String userName;
	public String userAvatarurl;
	public String userBalance;
	public String userIsAuthor;
	public String userIncome;
	public String userWhetherPaypwd;
	public String emailstatus;
	public String address;
	/**
	 * Balance and income start as "0.00" and every other public field as an empty string, so none
	 * of them is null until it is assigned.
	 */
	public UserInfo()
	{
		this.userAccount="";
		this.userID="";
		this.userMobile="";
		this.userEmail="";
		this.userName="";
		this.userAvatarurl="";
		this.userBalance="0.00";
		this.userIsAuthor="";
		this.userIncome="0.00";
		this.userWhetherPaypwd="";
		this.emailstatus="";
		this.address="";
	}
	/**
	 * Stores the arguments as given, nulls included; Parcel.writeString accepts null and
	 * readString gives it back.
	 */
	public UserInfo(String userAccount,String userID,String userMobile,String userEmail,String userName,
			String userAvatarurl,String userBalance,String userIsAuthor,String userIncome,String userWhetherPaypwd,
			String emailstatus,String address
			)
	{
		this.userAccount=userAccount;
		this.userID=userID;
		this.userMobile=userMobile;
		this.userEmail=userEmail;
		this.userName=userName;
		this.userAvatarurl=userAvatarurl;
		this.userBalance=userBalance;
		this.userIsAuthor=userIsAuthor;
		this.userIncome=userIncome;
		this.userWhetherPaypwd=userWhetherPaypwd;
		this.emailstatus=emailstatus;
		this.address=address;
	}
	    @Override
	    public int describeContents() {
	        // 0 means the parcel carries no special objects such as file descriptors.
	        return 0;
	    }
	 
	    public static final Parcelable.Creator<UserInfo> CREATOR = new Creator<UserInfo>() 
	    {
	        public UserInfo createFromParcel(Parcel in) 
	        {
	        	// Fields are read in exactly the order writeToParcel writes them. The parcel
	        	// carries no field names, so any mismatch shifts values into the wrong fields.
	        	UserInfo userInfo = new UserInfo();
	        	userInfo.userAccount = in.readString();
	        	userInfo.userID=in.readString();
	        	userInfo.userMobile=in.readString();
	        	userInfo.userEmail=in.readString();
	        	userInfo.userName=in.readString();
	        	userInfo.userAvatarurl=in.readString();
	        	userInfo.userBalance=in.readString();
	        	userInfo.userIsAuthor=in.readString();
	        	userInfo.userIncome=in.readString();
	        	userInfo.userWhetherPaypwd=in.readString();
	        	userInfo.emailstatus=in.readString();
	        	userInfo.address=in.readString();
	            return userInfo;
	        }
	 
	        public UserInfo[] newArray(int size) {
	            return new UserInfo[size];
	        }
	    };
	 
	    @Override
	    public void writeToParcel(Parcel dest, int flags) 
	    {
	    	dest.writeString(userAccount);
	    	dest.writeString(userID);
	    	dest.writeString(userMobile);
	    	dest.writeString(userEmail);
	    	dest.writeString(userName);
	    	dest.writeString(userAvatarurl);
	    	dest.writeString(userBalance);
	    	dest.writeString(userIsAuthor);
	    	dest.writeString(userIncome);
	    	dest.writeString(userWhetherPaypwd);
	    	dest.writeString(emailstatus);
	    	dest.writeString(address);
	 
	    }
	 
	
	
}
