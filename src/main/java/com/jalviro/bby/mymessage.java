/*
 * Holds compile-time int codes, plus two string status values, that other code compares against to
 * tell events and outcomes apart. Most codes are a base that is a multiple of 1024 plus a small
 * offset. Every offset here stays below 1024, so codes from different bases never coincide, and
 * within each base the offsets differ too. Small and negative values do repeat across families, so
 * a code only has meaning together with the place it is read. Because the fields are static final
 * constants, callers compile their values in, so changing one means rebuilding the callers.
 */
package com.jalviro.bby;

public class mymessage {
	public static final int CONFIG_MESSAGE=7;
	/**
	 * Sits above the 0 to 7 range and below the smallest 1024 base (65536), so it matches no other
	 * code here.
	 */
	public static final int CONFIG_OK_MESSAGE=10000;
	/**
	 * Codes 0 to 7 are small plain values, apart from the multiplied bases below.
	 */
	public static final int ERROR_MESSAGE=3;
	public static final int FILE_MESSAGE=2;
	public static final int PICTURE_MESSAGE=1;
	public static final int TEXT_MESSAGE=0;
	public static final int START_MESSAGE=5;
	public static final int STOP_MESSAGE=4;
	public static final int VOICE_MESSAGE=6;
	/**
	 * Base 1024*576 = 589824, so START_APP_FAILED is 589831 and SHOW_DIALOG is 589825; the many
	 * result codes further down share this base.
	 */
	public static final int START_APP_FAILED=1024*576+7;
	public static final int START_APP_SUCCESS=1024*576+6;
	public static final int SHOW_DIALOG=1024*576+1;
	/**
	 * Base 1024*512 = 524288, used here with offsets 1 to 6 for the register dialog and code
	 * request events.
	 */
	public static final int SHOW_REGISTERDIALOG=1024*512+3;
	public static final int DISMISS_REGISTERDIALOG=1024*512+4;
	public static final int DISMISSDIALOG_ERRINFO=1024*512+5;
	public static final int DISMISSDIALOG_CODEINFO=1024*512+6;
	public static final int DISMISS_DIALOG=1024*576+2;
	//Login message definition		 
	public static final int REGISTER_GET_CODE			=1024*512+1;
	public static final int REGISTER_RESTART_GET_CODE	=1024*512+2; 
	/**
	 * These negatives take the same values, -1 to -3, as the LOGINERR codes below, so the two sets
	 * must not be tested in one check.
	 */
	public static final int CONFIG_CLICK_SUBMIT=-2;
	public static final int CONFIG_CLICK_YES=-1;
	public static final int CONFIG_CLICK_NO=-3;
	public static final int SELECT_CONFIG_MESSAGE=1024*448+3;
	public static final int SELECT_NOTICE_MESSAGE=1024*448+4;
	/**
	 * Base 1024*64 = 65536, so SHOW_PICTURE_RESULT is 65537; offsets 1 to 19 of this base are
	 * spread over picture, notice and refresh codes.
	 */
	public static final int SHOW_PICTURE_RESULT   = 1024*64+1;//显示或者获取的头像地址
	public static final int SHOW_SELECT_PICTURE   = 1024*64+2;//显示选择头像的图片
	public static final int SHOW_SELECT_PICTURE_RESULT   = 1024*64+3;//返回头像路径
	public static final int GET_CAMERA = 1024*64+4;//用摄像头获取头像
	public static final int GET_PICTUREINPHOTO = 1024*64+6;//从图库里获得图片
	public static final int UPDATE_CUTED_HEADIMG = 1024*64+5;//更新裁剪后的头像
	
	public static final int SHOW_CAMERA_RESULT  = 1024*64+7;//相机返回拍照照片地址
	public static final int SHOW_PICTURE_IMAGE  = 1024*64+8;//显示头像图片
	public static final int NOTICE_LOCKSCREEN_MSG = 1024*64+16;//锁屏提示信息
	
	
	/**
	 * 1024*1024*768 = 805306368, minus one gives 805306367, well inside the int maximum of
	 * 2147483647.
	 */
	public static final int PROTOCOL_SUCCESS 	 = 1024*1024*768-1;
	
	public static final int APP_REFRESHSTATUS = 1024*5120 +17;
	
	public static final int AUTOLOGIN 		 	=1024*384 + 5;
	public static final int LOGGETINFOERR       =1024*384 + 7;
	/**
	 * Derived as AUTOLOGIN+1 = 393216+6 = 393222, filling the gap before LOGGETINFOERR (393223);
	 * moving AUTOLOGIN moves this too.
	 */
	public static final int LOGERR              =AUTOLOGIN+1;
	public static final int LOGINERR_GETUSERINFO=-1;
	public static final int LOGINERR_GETMYAPPINFO=-2;
	public static final int LOGINERR_COMMONINITIAL=-3;
	/**
	 * 0 and 1 are also the values of TEXT_MESSAGE and PICTURE_MESSAGE.
	 */
	public static final int SERVICELOGIN_NO=0;
	public static final int SERVICELOGIN_YES=1;
	
	//MyApp used definition message
	public static final int MYAPP_NOTIFYDATACHANGE=1024*320+1;
	public static final int RUNAPP_GETNEWMESSAGE=1024*320+2;
	public static final int MYAPP_REFRESHSTATESTOP=1024*320+4;
	public static final int RUNNINGAPP_REFRESHSTATE=1024*320+6;
	public static final int RUNNINGAPP_REFRESHMSG=1024*320+7;
	public static final int NOTICE_APPMANAGER_STATE=1024*320+9;
	/**
	 * Though listed with the 320 group, this uses base 64: 65536+19 = 65555.
	 */
	public static final int STOP_REFRESH_APP=1024*64+19;//stop RUNNINGAPP thread
	//notice used definition message.
	public static final int NOTICE_NO_VOICE_AND_NO_VIBRATE=1024*128+1;
	public static final int NOTICE_VOICE_NO_VIBRATE=1024*128+2;
	public static final int NOTICE_VIBRATE_NO_VOICE=1024*128+3;
	public static final int NOTICE_VOICE_AND_VIBRATE=1024*128+4;
	/**
	 * Base 1024*5120 = 5242880, giving 5242896, one below APP_REFRESHSTATUS (5242897).
	 */
	public static final int RUNAPP_GETNEWESTMESSAGE=1024*5120+16;
	public static final int NOTIFYSERVICE_NOTINITIAL = -65535;
	/**
	 * Kept as strings, so they are compared as text, not as ints.
	 */
	public static final String APP_RUN_STATUS="1";
	public static final String APP_CLOSE_STATUS="0";
	/**
	 * Base 1024*9216 = 9437184, giving 9437254; EXE_MAINBUTTON_FAILED and SET_RADIO_CONFIG share
	 * this base.
	 */
	public static final int APP_VIEWERR=1024*9216+70;
	public static final int NOTICE_LOGIN_OTHER=1024*64+9;
	public static final int NOTICE_OFFLINE_MSG=1024*64+17;
	public static final int NOTICE_ONLINE_MSG=1024*64+18;
	
	public static final int GETMYAPPINFO_SUCCESS=1024*576+4;
	public static final int CLOSE_APP_SUCCESS=1024*576+8;
	public static final int CLOSE_APP_FAILED=1024*576+9;
	public static final int NODISTURB_APP_FAILED=1024*576+10;
	public static final int NODISTURB_APP_SUCCESS=1024*576+11;
	public static final int GETUSERINFO_FAILED=1024*576+17;
	public static final int GETUSERINFO_SUCCESS=1024*576+18;
	public static final int PARSEUSERINFO_FAILED=1024*576+19;
	public static final int MOBILE_VERIFY_SUCCESS=1024*576+24;
	public static final int MOBILE_VERIFY_FAILED=1024*576+25;
	public static final int EMAIL_VERIFY_SUCCESS=1024*576+22;
	public static final int EMAIL_VERIFY_FAILED=1024*576+23;
	public static final int CHANGELOGIN_PWD_SUCCESS=1024*576+20;
	public static final int CHANGELOGIN_PWD_FAILED=1024*576+21;
	public static final int EDITADDRESS_FAILED = 1024*576+34;
	public static final int EDITADDRESS_SUCCESS = 1024*576+35;
	public static final int GET_POSITION = 1024*576+40;
	public static final int GETRECODE_FAILED = 1024*576+32;
	public static final int GETRECODE_SUCCESS = 1024*576+33;
	public static final int GETFINANCEINFO_FAILED = 1024*576+36;
	public static final int GETFINANCEINFO_SUCCESS  = 1024*576+37;
	public static final int PARSE_FINANCE_FAILED = 1024*576+38;
	public static final int DO_NOT_FINANCEINFO = 1024*576+39;
	public static final int DELETE_APP_SUCCESS = 1024*576+41;
	public static final int DELETE_APP_FAILED = 1024*576+48;
	public static final int GET_CHANGEPOSITION = 1024*576+49;
	//cloud app message definition
	public static final int START_APP=1024*576+54;
	public static final int STOP_APP=1024*576+55;
	public static final int GETCLOUDCONFIG_FAILED = 1024*576+56;
	public static final int GETCLOUDCONFIG_SUCCESS = 1024*576+57;
	public static final int GETAPPDETAILSINFO_FAILED=1024*576+50; 
	public static final int GETAPPDETAILSINFO_SUCCESS=1024*576+51;
	public static final int GETAPPDETAILSINFO_NULL=1024*576+52;
	public static final int PARSE_APPDETAILS_FAILED = 1024*576+53;
	public static final int NEWMSG_NOTICE_SUCCESS=1024*128+5;
	/**
	 * Derived as 131072+5+1 = 131078, just past the notice mode offsets 1 to 4.
	 */
	public static final int NEWMSG_NOTICE_FAILED=NEWMSG_NOTICE_SUCCESS+1;
	public static final int PARSECLOUDCONFIG_FAILED = 1024*576+64;
	public static final int RETURN_APPCONFIGINFO = 1024*576+65;
	public static final int RUNAPP_MAINBUTTON = 1024*576+66;
	public static final int EXE_MAINBUTTON_FAILED = 1024*9216+67;
	public static final int RUNAPP_GETMESSAGETEXT = 1024*320+5;
	public static final int MYAPPREFRESH_SUCCESS =  1024*576+71;
	public static final int SET_RADIO_CONFIG = 1024*9216+68;
	public static final int LOADMORE_GONE = 1024*320+8;
	
}
