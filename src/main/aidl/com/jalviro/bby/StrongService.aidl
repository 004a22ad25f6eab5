package com.jalviro.bby;

import com.jalviro.bby.UserInfo;
import com.jalviro.bby.MyAppInfo;

interface StrongService {
	void stopService();
	void startService();
	int login(String name, String pwd);
	int loginBySMSvalidate(String userName, String authText);
	int loginBySMS(String userName);
	UserInfo getLocalUserInfo();
	List<MyAppInfo> getLocalMyAppInfo();
	int cloudappoperate(int appid, int handletype);
	String getcloudappdetails(int appid);
	int logout();
	int mobileVerify(int type, String mobile, String authCode, String password);
	String getFinanceInfo(int type, int id, int pagesize, String beginDate, String endDate, int direction);
	String getUserCloudInfo();
	String cloudAppSubmitView(int appid, String viewId, String data);
	int mainButton(int appid, String param);
	int changeNewMsgNotify(int VibrationNotify, String SoundNotify);
	UserInfo getUserInfo();
	List<MyAppInfo> getMyAppInfo();
	void clearLockMsg();
	int getUserId();
	int changePwdByOldPwd(int type, String oldPwd, String newPwd);
	int modifyUserInfo(int type, String value);
	void checkServiceNotifyLogin();
	void clearNewMsgCount(int appid);
	String cloudAppLoadView(int appid, String fun);
	int setAppNodisturb(int appid, int nodisturb);
	int emailVerify(String account, String email);
}
