/*
 * Static facade that the app's screens call for account, registration, cloud-app and notification
 * operations. The plain methods forward straight to tprotocol and return its result unchanged. The
 * Service-prefixed methods call the StrongService held in serviceInterface instead. That field is
 * filled only after bindNotifyServices has asked for a binding and mConn has received the
 * interface, and until then these methods return a fixed fallback (NOTIFYSERVICE_NOTINITIAL,
 * "Err:-65535" or null) or do nothing. Error codes from either path become text through
 * transErrorMsg or transStringErrorMsg, and submitView strings several of these calls together on
 * a worker thread.
 */
package com.jalviro.bby;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class T_Protocol {
	/**
	 * Set only by mConn.onServiceConnected; nothing in this class sets it back to null, not even
	 * onServiceDisconnected. Each Service method, bindNotifyServices and initialNotifyServices
	 * tests it for null to decide whether the notification service can be used.
	 */
	public static StrongService serviceInterface = null;
	 /**
	  * Connection callback that bindNotifyServices hands to bindService.
	  */
	 private static ServiceConnection mConn = new ServiceConnection() {  
         
	        public void onServiceDisconnected(ComponentName name) {  
	            //当该连接被异常断开时，回调该方法  
	        }  
	         
	        // Android calls this on the main thread once the binding exists. The interface is
	        // published first, so it stays set even if startService throws; in that case
	        // checkServiceNotifyLogin is skipped.
	        public void onServiceConnected(ComponentName name, IBinder service) {  
	        	serviceInterface = StrongService.Stub.asInterface(service);
	            try {
					serviceInterface.startService();
					serviceInterface.checkServiceNotifyLogin();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
	             Log.i("ServiceConnection", "onServiceConnected....");  
	        }

	 };  
	 //运行核心服务
	 public static StrongService serviceCoreInterface = null;
	 /**
	  * Connection callback for bindCoreServices; it stores the core service's interface in
	  * serviceCoreInterface and calls startService on it.
	  */
	 private static ServiceConnection mConnCore = new ServiceConnection() {  
	        public void onServiceDisconnected(ComponentName name) {  
	            //当该连接被异常断开时，回调该方法  
	        }  
	       
	        public void onServiceConnected(ComponentName name, IBinder service) {  
	        	serviceCoreInterface = StrongService.Stub.asInterface(service);
	            try {
					serviceCoreInterface.startService();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
	            try {
					serviceCoreInterface.startService();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
	             Log.i("ServiceConnection", "onServiceConnected....");  
	        }
	 };
	 /*****************服务通用协议********************/
	 /**
	  * 
	 * @Title: transErrorMsg 
	 * @Description: 将接口返回的错误代码转换为文字描述
	 * @param @param errcode 错误信息返回码
	 * @param @return 参数说明 
	 * @return String 表示错误文字描述
	 * @throws
	  */
	   public static String transErrorMsg(int errcode)
	   {
		   // Connectivity is checked first: with no connected network, every code yields the same
		   // network-failure text whatever errcode is. Otherwise the three codes named in
		   // mymessage get fixed texts, and any other code is looked up through tprotocol.geterr,
		   // whose bytes are decoded as UTF-8.
		   Log.e("Err Code",String.valueOf(errcode));
		   String str=null;
		   boolean isnet=isNetWork();
		   if(!isnet)//没有已连接的网络,直接返回网络连接失败
		   {
			   str="网络连接失败,请检查网络是否连接成功.";
		   }
		   else//可以连接网络
		   {
			   
			   if(errcode==mymessage.LOGINERR_GETUSERINFO)
			   {
				   str="登录获取用户信息失败";
			   }
			    else if(errcode==mymessage.LOGINERR_GETMYAPPINFO)
			   {
				   str="登录获取云应用列表信息失败";
			   }
			    else if(errcode==mymessage.NOTIFYSERVICE_NOTINITIAL)
			    {
			    	str="服务通讯接口没有初始化,操作失败!";
			    }
			    else//之后通过底层的接口
			   {
				   // Every Java platform must support UTF-8, so this catch exists only for the
				   // checked exception; if it ever ran, str would stay null and null would be
				   // returned.
				   try {
					str = new String(tprotocol.geterr(errcode), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			   }
			   
		   }
		   return str;
	   }
	   /**
		 * 
		* @Title: transStringErrorMsg 
		* @Description: 将网络访问返回的错误信息字符串转换为错误提示文字
		* @param @param strErrCode
		* @param @return 参数说明 
		* @return String 返回类型 
		* @throws
		 */
	   public static String transStringErrorMsg(String strErrCode)
	   {
		   // Takes the text form of an error code, such as the service fallback "Err:-65535". The
		   // four-character prefix is cut off and the rest is parsed, giving -65535, which then
		   // follows the same path as transErrorMsg.
		   String tempErrCode=null;
		   // Precondition: the input starts with "Err:" followed by an integer. Without the
		   // prefix, tempErrCode stays null and Integer.parseInt throws NumberFormatException.
		   // submitView calls this only after its own startsWith("Err:") test.
		   if(strErrCode.startsWith("Err:"))
		   {
			   tempErrCode=strErrCode.substring(4);
		   }
		   int errcode=Integer.parseInt(tempErrCode);
		   Log.e("Err Code",String.valueOf(errcode));
		   String str=null;
		   boolean isnet=isNetWork();
		   if(!isnet)//没有已连接的网络,直接返回网络连接失败
		   {
			   str="网络连接失败,请检查网络是否连接成功.";
		   }
		   else//可以连接网络
		   {
			   
			   if(errcode==mymessage.LOGINERR_GETUSERINFO)
			   {
				   str="登录获取用户信息失败";
			   }
			    else if(errcode==mymessage.LOGINERR_GETMYAPPINFO)
			   {
				   str="登录获取云应用列表信息失败";
			   }
			    else if(errcode==mymessage.NOTIFYSERVICE_NOTINITIAL)
			    {
			    	str="服务通讯接口没有初始化,操作失败!";
			    }
			    else//之后通过底层的接口
			   {
				   try {
					str = new String(tprotocol.geterr(errcode), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			   }
			   
		   }
		   return str;
	   }
/**
 * 
 * @Title: userLogin 
 * @Description: 根据用户输入的用户名和密码进行登录
 * @param @param name 用户名
 * @param @param pwd 密码
 * @param @return 参数说明 
 * @return int 返回类型 
 * @throws
 */
	 public static int userLogin(String name,String pwd)
	   {
		   // Only the name is logged; the password goes straight to tprotocol.login, and its int
		   // result is returned unchanged.
		   Log.e("pwd:","----name:"+name);
		   return tprotocol.login(name, pwd);
	   }
/**
 * 
 * @Title: MD5 
 * @Description: 对用户密码进行MD5
 * @param @param pwd 密码
 * @param @return 参数说明 
 * @return String 返回类型 MD5之后的密码字符串
 * @throws
 */
	 public static String MD5(String pwd)
	   {
		  return tprotocol.MD5(pwd);
	   }
	 /************注册相关协议************/
	 /**
	  * 
	 * @Title: mobileRegister 
	 * @Description: 移动端注册接口
	 * @param @param account 用户注册的账号
	 * @param @param mobile 用户的移动电话号码
	 * @param @param pwd 注册密码
	 * @param @return 参数说明 
	 * @return int 返回类型 
	 * @throws
	  */
	   public static int mobileRegister(String account,String mobile,String pwd)
	   {
			return tprotocol.mobileregister(account, mobile, pwd);
	   }
	   /**
	    * 
	   * @Title: mobileRegisterValidate 
	   * @Description: 移动端注册认证接口
	   * @param @param account 用户注册的账号
	   * @param @param mobile 注册所用的手机号码
	   * @param @param regcode 短信验证码
	   * @param @return 参数说明 
	   * @return int 返回类型 
	   * @throws
	    */
	   public static int mobileRegisterValidate(String account,String mobile,String regcode)
	   {
		   return tprotocol.mobileregisterValidate(account, mobile, regcode);
	   }
	 /*****************登录相关协议*************************/  
	   /**
	    * 
	   * @Title: getCurrentUserID
	   * @Description: 获取当前用户的ID
	   * @return 返回错误码或者用户ID
	    */
	   public static int getCurrentUserID()
	   {
		   return tprotocol.getCurrentUserID();
	   }
	   /**
	    * 
	    * @Title: getCurrentUserToken
	    * @Description: 获取当前用户的令牌信息
	    * @return 当前用户登录成功后使用的登录令牌
	     */
	   public static String getCurrentUserToken()
	   {
		   return tprotocol.getCurrentUserToken();
	   }
	   /**
	    * Converts tprotocol's int answer to a boolean: only 1 gives true, and any other value,
	    * such as 0, 2 or a negative code, gives false.
	    */
	   public static boolean isNeedTryAgain(int err)
	   {
		   if(tprotocol.isNeedTryAgain(err)==1)
		   {
			   return true;
		   }
		   else return false;
	   }
	   /**
	    * Uses the application context from MyApplication, so it needs no Activity. A missing
	    * ConnectivityManager or an empty network list counts as offline. Otherwise it returns true
	    * at the first network in CONNECTED state, printing the state and type of each network it
	    * examines up to that point.
	    */
	   public static boolean isNetWork() {
			ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return false;
			}
			NetworkInfo[] ni = cm.getAllNetworkInfo();
			if (ni == null || ni.length <= 0) {
				return false;
			}
			for (int i = 0; i < ni.length; i++) {

				System.out.println(i + "===状态===" + ni[i].getState());
				System.out.println(i + "===类型===" + ni[i].getTypeName());
				if (ni[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
			return false;
	   }
	   /*****************用户云应用相关协议*********************/
	   /**
	    * 
	   * @Title: getCloudAppInfo 
	   * @Description: 本地接口获取用户云应用信息列表
	   * @param @param appid 云应用ID
	   * @param @param pageSize 请求返回信息的数量
	   * @param @param appname 云应用名称
	   * @param @param direction 云应用信息列表获取的方向性
	   * @return String 返回的云应用信息列表，JSON字符串
	   * @throws
	    */
	   public static String getCloudAppInfo(int appid,int pageSize,String appname,int direction)
	   {
		   return tprotocol.getmycloudappinfo(appid,pageSize,appname,direction);
	   }
	 /**
	  * 
	 * @Title: getCloudAppDetailsInfo 
	 * @Description: 获取指定云应用的详细信息
	 * @param @param appid 云应用ID
	 * @param @return 参数说明 Json的字符串
	 * @return String 返回类型
	 * @throws
	  */
	   public static String getCloudAppDetailsInfo(int appid)
	   {
		   return tprotocol.getcloudappdetails(appid);
	   }
	   /**
	    * 
	   * @Title: cloudappoperate 
	   * @Description: 云应用控制操作接口
	   * @param @param cloudappid 云ID
	   * @param @param type 控制类型
	   * @param @return 参数说明 
	   * @return int 返回类型 
	   * @throws
	    */
	   public static int cloudappoperate(int cloudappid,int type)
	   {
		   Log.e("operateCloudApp","cloudappid:"+cloudappid+"operateCloudApp type:"+type);
		   return tprotocol.cloudappoperate(cloudappid, type);
	   }
	    /**
	     * 
	    * @Title: getUserInfo 
	    * @Description: 获取当前账户用户信息
	    * @param @return 参数说明 
	    * @return String 返回类型 
	    * @throws
	     */
	   public static String getUserInfo()
	   {
		   return tprotocol.getuserinfo();
	   }
	   //用户退出
	   public static int userExit()
	   {
		   // The flag is cleared before logout runs, whatever tprotocol.logout then returns.
		   T_RuntimeManager.isCommonInitial=false;
		   return tprotocol.logout();
	   }
	   //清除用户登录信息
	   public static void clearlogininfo()
	   {
		   tprotocol.clearlogininfo();
	   }
	   
/******************************************************************************************/

	   /*****************服务交互协议********************/
		 /**
		  * 获取用户信息
		 * @Title: ServiceGetUserInfo 
		 * @param  
		 * @return UserInfo 用户信息结构 或者 null出错
		  */
		   public static UserInfo ServiceGetUserInfo()
		   {
			   // Null comes back both when the service is not bound and when the remote call
			   // throws, so a caller cannot tell the two apart.
			   UserInfo retInfo;
			   if(serviceInterface==null)
			   {
				   retInfo=null;
			   }
			   else
			   {
				   retInfo=null;
				try {
					retInfo = serviceInterface.getUserInfo();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			   }
			   return retInfo;
		   }
		 /**
		  * 
		 * @Title: clearNewMsgCount 
		 * @Description: 清除服务新消息通知数量
		 * @param  appid 云应用ID
		 * @return void 返回类型 
		 * @throws
		  */
		public static void clearNewMsgCount(int appid)
		{
			// Without a bound service the request is dropped and nothing reports it.
			if(serviceInterface!=null)
			{
				try {
					serviceInterface.clearNewMsgCount( appid);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		 /**
		  * Service开头的函数先判断服务的连接状态,然后调用服务中对应的函数
		 * @Title: modifyUserInfo 
		 * @param  参数说明 
		 * @return 返回值说明 
		 * @throws
		  */
		   public static int modifyUserInfo(int type,String content)
		   {
			return tprotocol.modifyuserinfo(type, content);

		   }
		   /**
		    * Service counterpart of modifyUserInfo: it asks the bound service rather than
		    * tprotocol, and returns NOTIFYSERVICE_NOTINITIAL when nothing is bound.
		    */
		   public static int ServiceModifyUserInfo(int type,String content)
		   {
			   int i = 0;
			   if(serviceInterface==null)
			   {
				   // NOTIFYSERVICE_NOTINITIAL means no bound service; on RemoteException i keeps its
				   // initial 0.
				   i = mymessage.NOTIFYSERVICE_NOTINITIAL;
			   }
			   else
			   {
				   try {
					   i = serviceInterface.modifyUserInfo(type, content);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			   }
			   return i;
		   }
		/**
		 * 
		* @Title: changePwdByOldPwd 
		* @Description: 通过旧密码修改用户密码
		* @param @param type
		* @param @param oldpwd
		* @param @param newpwd
		* @param @return 参数说明 
		* @return int 返回类型 
		* @throws
		 */
		   public static int changePwdByOldPwd(int type,String oldpwd,String newpwd)
		   {
			return tprotocol.changepassword(type, oldpwd, newpwd);
		   }
		   
		   /**
		    * Same pattern as ServiceModifyUserInfo, for the password change done locally by
		    * changePwdByOldPwd.
		    */
		   public static int ServiceChangePwdByOldPwd(int type,String oldpwd,String newpwd)
		   {
			   int i=0;
			   if(serviceInterface==null)
			   {
				   i = mymessage.NOTIFYSERVICE_NOTINITIAL;
			   }
			   else
			   {
				try {
					i = serviceInterface.changePwdByOldPwd(type, oldpwd, newpwd);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			   }
			   return i;
		   }
		   /**
		    * 
		    * @Title: mobileVerify 
		    * @Description: 手机验证码验证
		    * @param type 操作标志
		    * @param mobile 手机号码
		    * @param authcode 验证码
		    * @param pwd 密码
		    * @return int 返回类型 
		    * @throws
		     */
		   public static int mobileVerify(int type,String mobile,String authcode,String pwd)
		   {
			   return tprotocol.mobileverify(type, mobile, authcode, pwd);
		   }
		   
		   /**
		    * Service counterpart of mobileVerify, with the same fallback codes as the other
		    * int-returning Service methods.
		    */
		   public static int ServiceMobileVerify(int type,String mobile,String authcode,String pwd)
		   {
			   int i=0;
			   if(serviceInterface==null)
			   {
				   i = mymessage.NOTIFYSERVICE_NOTINITIAL;
			   }
			   else
			   {
				try {
					i = serviceInterface.mobileVerify(type, mobile, authcode, pwd);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			   }
			   return i;
		   }
		   
		   public static int emailVerify(String username,String email)
		   {
			 return  tprotocol.emailverify(username, email);
		   }
		 
		   /**
		    * Service counterpart of emailVerify; it returns 0 if the remote call throws.
		    */
		   public static int ServiceEmailVerify(String username,String email)
		   {
			   int i=0;
			   if(serviceInterface==null)
			   {
				   i = mymessage.NOTIFYSERVICE_NOTINITIAL;
			   }
			   else
			   {
				try {
					i = serviceInterface.emailVerify(username, email);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			   }
			   return i;
		   }
		   //获取用户财务信息
		   public static String getFinanceInfo(int type,int annex,int pagesize,String beginDate,String endDate,int direction)
		   {
			   return tprotocol.getfinanceinfo(type, annex, pagesize, beginDate, endDate, direction);
		   }
		 public static String ServiceGetFinanceInfo(int type,int annex,int pagesize,String beginDate,String endDate,int direction)
		 {
			 String retFinanceInfo;
			 // Three outcomes: "Err:-65535" when unbound, the empty string when the remote call
			 // throws, and otherwise the service's answer. Only the first of these starts with
			 // "Err:", so only it can be passed to transStringErrorMsg.
			 if(serviceInterface==null)
			 {
				 retFinanceInfo="Err:-65535";
			 }
			 else
			 {
				 retFinanceInfo="";
				try {
					retFinanceInfo=serviceInterface.getFinanceInfo( type, annex, pagesize, beginDate, endDate, direction);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			 }
			 return retFinanceInfo;
		  }
		   /**
		    * 该接口为通用本地接口,不对传送参数的合法性进行判断
		   * @Title: getUnReadMsg 
		   * @param type
		   * @return 返回值说明 
		   * @throws
		    */
		   public static String getUnReadMsg(int type)
		   {
			   return tprotocol.getunreadmsg(type);
		   }
		  /**
		   * 
		  * @Title: setMsgReaded 
		  * @param appidbuff
		  * @return 返回值说明 
		  * @throws
		   */
		   public static int setMsgReaded(String appidbuff)
		   {
			   return tprotocol.setreadmsg(appidbuff);
		   }
		   //获取用户云应用信息
		   public static String getUserCloudInfo()
		   {
			   return tprotocol.getusercloudinfo();
		   }
		   public static String ServiceGetUserCloudInfo()
		   {
			   String retStringInfo;
			   // Same three outcomes as ServiceGetFinanceInfo: "Err:-65535", the empty string, or
			   // the service's text.
			   if(serviceInterface==null)
			   {
				   retStringInfo="Err:-65535";
			   }
			   else
			   {
				   retStringInfo="";
				try {
					retStringInfo=serviceInterface.getUserCloudInfo();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			   }
			   return retStringInfo;
		   }
		   
		    public static ArrayList<MyAppInfo> ServiceGetMyAppInfo()
		    {
		    	ArrayList<MyAppInfo> retInfoList;
			   if(serviceInterface==null)
			   {
				   retInfoList=null;
			   }
			   else
			   {
				   retInfoList=null;
				try {
					// The cast is unchecked: it assumes getMyAppInfo yields an ArrayList. Any
					// other List type throws ClassCastException here, which the RemoteException
					// catch does not stop.
					retInfoList=(ArrayList<MyAppInfo>)serviceInterface.getMyAppInfo();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			   }
			   return retInfoList;
		    }
		   /****************云应用附加现场代码**********************/
		   public static String cloudAppLoadView(int cloudappid,String function)
		   {
			   return  tprotocol.cloudapploadview(cloudappid, function);
		   }

		   public static  String ServiceCloudAppLoadView(int cloudappid,String function)
		   {
			   String retLoadViewInfo;
		   if(serviceInterface==null)
		   {
			   retLoadViewInfo="Err:-65535";
		   }
		   else
		   {
			   // Unlike the finance and cloud-info wrappers, a throwing remote call also leaves
			   // "Err:-65535", so the caller sees the same text as for an unbound service.
			   retLoadViewInfo="Err:-65535";
			try {
				retLoadViewInfo = serviceInterface.cloudAppLoadView(cloudappid,function);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		   }
		   return retLoadViewInfo;
		   }
		   
		   public static  String cloudAppSubmitView(int cloudappid,String function,String submitData)
		   {
			   return  tprotocol.cloudappsubmitview(cloudappid, function, submitData);
		   }
		   
		   public static  String ServiceCloudAppSubmitView(int cloudappid,String function,String submitData)
		   {
			   String retLoadViewInfo;
		   if(serviceInterface==null)
		   {
			   retLoadViewInfo="Err:-65535";
		   }
		   else
		   {
			   // Same fallback rule as ServiceCloudAppLoadView. submitView tells both failure
			   // cases apart from real answers only by the "Err:" prefix.
			   retLoadViewInfo="Err:-65535";
			try {
				retLoadViewInfo = serviceInterface.cloudAppSubmitView(cloudappid, function, submitData);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		   }
		   return retLoadViewInfo;
		   }
		   
		   public static  int mainButton(int cloudappid,String param)
		   {
			   return  tprotocol.mainbutton(cloudappid, param);
		   }
		   public static  int ServiceMainButton(int cloudappid,String param)
		   {
			   // Service counterpart of mainButton; 0 remains when the remote call throws.
			   int i=0;
			   if(serviceInterface==null)
			   {
				   i = mymessage.NOTIFYSERVICE_NOTINITIAL;
			   }
			   else
			   {
				try {
					i = serviceInterface.mainButton(cloudappid, param);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			   }
			   return i;
		   }
		   /******************其他杂项*********************/
		   //获取当前登录用户的userID
		   public static int ServiceGetUserID()
		   {
			   int iUserID;
			   if(serviceInterface==null)
			   {
				   iUserID=mymessage.NOTIFYSERVICE_NOTINITIAL;
			   }
			   else
			   {
				   // NOTIFYSERVICE_NOTINITIAL means not bound; -1 means the remote call threw.
				   iUserID=-1;
				try {
					iUserID=serviceInterface.getUserId();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			   }
			   return iUserID;
		   }
		   /*****************服务功能协议********************/
		   //短信登录
		   public static int loginBySMS(String userName)
		   {
			   return tprotocol.loginbysms(userName);
		   }
		   public static int loginBySMSvalidate(String userName,String AccessCode)
		   {
			   return tprotocol.loginbysmsvalidate(userName, AccessCode);
		   }
		   public static String getCurrentUserPwd()
		   {
			   return tprotocol.getCurrentUserPwd();
		   }
		   public static int changeNewMsgNotify(int VibrationNotify,String SoundNotify)
		   {
			 return  tprotocol.setcloudappring(VibrationNotify, SoundNotify);
		   }
		   public static int setcloudappnodisturb(int cloudappid,int nodisturb_state)
		   {
			 return  tprotocol.setcloudappnodisturb(cloudappid,nodisturb_state);
		   }
		   public static int ServiceChangeNewMsgNotify(int VibrationNotify,String SoundNotify)
		   {
			   // Service counterpart of changeNewMsgNotify, which sets the vibration and sound
			   // options through tprotocol.setcloudappring.
			   int i = 0;
			   if(serviceInterface==null)
			   {
				   i = mymessage.NOTIFYSERVICE_NOTINITIAL;
			   }
			   else
			   {
				try {
					i = serviceInterface.changeNewMsgNotify(VibrationNotify,SoundNotify);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			   }
			   return i;
		   }
		   public static int ServiceSetAppNodisturb(int cloudappid,int nodisturb_state)
		   {
			   // Service counterpart of setcloudappnodisturb, with the same fallback codes.
			   int i = 0;
			   if(serviceInterface==null)
			   {
				   i = mymessage.NOTIFYSERVICE_NOTINITIAL;
			   }
			   else
			   {
				try {
					i = serviceInterface.setAppNodisturb(cloudappid,nodisturb_state);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			   }
			   return i;
		   }
		   //判断用户当前是否登录成功
		   public static boolean isLoginActive()
		   {
			   // Only a result of exactly 1 counts as logged in; every other value gives false.
			   if(tprotocol.isLoginActive()==1)
			   {
				   return true;
			   }
			   else
			   {
				   return false;
			   }
		   }
		   //绑定通知服务
		   public static boolean bindNotifyServices( )
		   {
			   // When already bound, it returns true without binding again. Otherwise the intent
			   // names the action and is limited to this app's package, as Android requires for
			   // service intents. True then means only that the bind request was accepted:
			   // serviceInterface stays null until mConn.onServiceConnected runs later, so Service
			   // methods called right away still get their fallbacks.
			   if(serviceInterface==null)
			   {
				   Intent intent=new Intent("com.jalviro.bby.ServiceNotify");  
		            intent.setPackage(MyApplication.getInstance().getPackageName());  
		         if(MyApplication.getInstance().bindService(intent, mConn,  
		                Context.BIND_AUTO_CREATE)){  
		        	//BIND_AUTO_CREATE 表示,当服务不存在的时候，自动创建服务并建立绑定  
		            return true;  
		         }  
		         else{  
		          Log.i("ServiceConnection", 
		            "bindService false....");  
		          return false;
		         }
			   }
			   return true;
			   
		   }
		   //初始化通知服务
		   public static void initialNotifyServices()
		   {
			   if(serviceInterface==null)
			   {
			         // The boolean result is discarded, so a refused bind shows up only in the
			         // log.
			         bindNotifyServices();
			   }
		   }
		   public static void initialLocalData()
		   {
			   
		   }
		   /**
		    * 
		   * @Title: bindCoreServices 
		   * @Description: 绑定核心服务
		   * @param @return 参数说明 
		   * @return boolean 返回类型 
		   * @throws
		    */
		   public static boolean bindCoreServices()
		   {
			   // Unlike bindNotifyServices, there is no already-bound check: each call makes a new
			   // bind request with mConnCore.
			   Intent intent=new Intent("com.jalviro.bby.ServiceCore");
	            intent.setPackage(MyApplication.getInstance().getPackageName());
	         if(MyApplication.getInstance().bindService(intent, mConnCore,  
	                Context.BIND_AUTO_CREATE)){  
	        	//BIND_AUTO_CREATE 表示,当服务不存在的时候，自动创建服务并建立绑定  
	            return true;  
	         }  
	         else{  
	          Log.i("ServiceConnection", 
	            "bindService false....");  
	          return false;
	         }
		   }
		   /**
		    * 
		   * @Title: ClearLockMsg 
		   * @Description: 清除推送消息锁
		    */
		   public static void ClearLockMsg()
		   {
		   	// Does nothing when the service is not bound.
		   	if(serviceInterface!=null)
			{
				try {
					serviceInterface.clearLockMsg();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		   }
		   /******************对GUI交互的带等待框的操作类通用方法*******/
		   //提交自定义View的配置,结果以消息形式发给ActivityRunAppCustomView的handler
		   public static void submitView(final int appid,final String viewID,final String value)
		   {
			   // The service calls go through the bound service interface, so they run on this
			   // worker thread. Every outcome is sent as a Message to the activity's handler,
			   // except the exit case, which calls finish() directly.
			   // The screen is taken now, on the main thread: it may close, and clear conInstance,
			   // before the worker is done.
			   final ActivityRunAppCustomView con=ActivityRunAppCustomView.conInstance;
			   Thread thread=new Thread(){
					public void run(){
						String fun=T_Protocol.ServiceCloudAppSubmitView(appid , viewID, value);
						// The pending message id and load-view selection are read and then reset
						// before any result is examined, so they are cleared whatever the outcome.
						// The saved id is used afterwards to mark the stored configuration message
						// as OK.
						int tempMsgID=con.msgID;
						String tempConfigMsg=value;
						con.msgID=-1;
						con.selectLoadViewMSG="";
						// Results are classified by prefix in a fixed order: "Err:" (an error code
						// turned into text), "VIEW_ERR:" (error text from the cloud app), empty,
						// "exit", and anything else. Anything else is taken as the name of the
						// next view function to load.
						if(fun.startsWith("Err:"))
						{
							Message message = Message.obtain();
							// APP_VIEWERR is used for every message here whose obj is a text String;
							// RETURN_APPCONFIGINFO below is the only one carrying an AppViewMsgInfo.
							message.what = mymessage.APP_VIEWERR;
							message.obj = "提交云应用的配置信息失败!"+"错误信息:"+T_Protocol.transStringErrorMsg(fun) ;
							con.handler.sendMessage(message);
						}
						else
						{
							if(fun.startsWith("VIEW_ERR:"))
							{
								// 9 is the length of "VIEW_ERR:", so "VIEW_ERR:bad input" yields
								// "bad input".
								String temp=fun.substring(9);
								Message message = Message.obtain();
								message.what = mymessage.APP_VIEWERR;
								message.obj = temp ;
								con.handler.sendMessage(message);
							}
							else
							{
								// An empty answer still counts as a successful submit, so the
								// message is marked OK before the notice is sent.
								if(fun.isEmpty())
								{
									// -1 is the value just written back to con.msgID; when the
									// saved id held -1, the database update is skipped.
									if(tempMsgID!=-1)
									{
										T_OperateDatabase.updateConfigMessageOK(tempMsgID,tempConfigMsg);
									}
									Message message = Message.obtain();
									message.what = mymessage.APP_VIEWERR;
									message.obj = "没有需要处理的信息";
									con.handler.sendMessage(message);
								}
								else
								{
									if(fun.equals("exit"))//云应用告知退出
									{
										if(tempMsgID!=-1)
										{
											T_OperateDatabase.updateConfigMessageOK(tempMsgID,tempConfigMsg);
										}
										// Closes the screen directly from this worker thread; no
										// message goes through the handler on this path.
										con.finish();
									}
									else
									{
										if(tempMsgID!=-1)
										{
											T_OperateDatabase.updateConfigMessageOK(tempMsgID,tempConfigMsg);
										}
										// The function name is pushed before its view is loaded,
										// so the stack holds it even when the load below fails.
										con.customViewFunStack.push(fun);
										// Second service round trip on the same worker thread: the
										// function name returned by the submit is used to fetch
										// the next view.
										String view=T_Protocol.ServiceCloudAppLoadView(appid , fun);
										// ServiceCloudAppLoadView answers "Err:-65535", not null,
										// when the service is not bound or the remote call
										// throws; the null test still comes first.
										if(view==null)
										{
											Message message = Message.obtain();
											message.what = mymessage.APP_VIEWERR;
											message.obj = "云应用获取数据出错!返回空值,请重试";
											con.handler.sendMessage(message);
										}
										else if(view.startsWith("Err:"))
										{
											Message message = Message.obtain();
											message.what = mymessage.APP_VIEWERR;
											message.obj = "云应用获取数据出错!错误信息:"+T_Protocol.transStringErrorMsg(view);
											con.handler.sendMessage(message);
										}
										else if(view.startsWith("VIEW_ERR:"))
										{
											String temp=view.substring(9);
											Message message = Message.obtain();
											message.what = mymessage.APP_VIEWERR;
											message.obj = "云应用获取数据出错!函数名:"+ fun+"错误信息:"+temp;
											con.handler.sendMessage(message);
										}
										else if(view.isEmpty())
										{
											Message message = Message.obtain();
											message.what = mymessage.APP_VIEWERR;
											message.obj = "函数名:"+ fun+" 没有返回任何内容";
											con.handler.sendMessage(message);
										}
										else
										{
											// Only a view that T_RuntimeManager parses into a
											// non-null AppViewMsgInfo reaches the activity as
											// RETURN_APPCONFIGINFO. A parse failure sends the raw
											// view text back inside the error string.
											AppViewMsgInfo msg=T_RuntimeManager.appViewMessageParseJSONArray(view);
											if(msg!=null)
											{
												Message message = Message.obtain();
												message.what = mymessage.RETURN_APPCONFIGINFO;
												message.obj = msg;
												con.handler.sendMessage(message);
											}
											else
											{
												Message message = Message.obtain();
												message.what = mymessage.APP_VIEWERR;
												message.obj = "云应用请求数据格式解析失败!请检查 "+ fun+"返回值的信息:"+view;
												con.handler.sendMessage(message);
											}
										}
									}
								}
							}
						}
						}
				};
				thread.start();
		   }
}
