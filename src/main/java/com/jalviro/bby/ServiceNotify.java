/*
 * Serves the StrongService binder by passing each call to T_Protocol or T_RuntimeManager. Some
 * calls also update T_RuntimeManager's shared caches of user info, app list and lock messages. On
 * creation it starts two T_RuntimeManager message threads, starts ServiceCore if the process named
 * by Process_Name is not found, and logs in again on a new thread using the BBY_GLOBAL_INFO
 * preferences. The static flag T_RuntimeManager.isServiceNotifyLoginOK gates that login, both at
 * creation and in checkServiceNotifyLogin.
 */
package com.jalviro.bby;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

public class ServiceNotify extends Service {

	private String TAG = getClass().getName();

	private String Process_Name = "com.jalviro.bby:ServiceCore";

	private StrongService.Stub binder = new StrongService.Stub() {

		@Override
		public void stopService() throws RemoteException {
			Intent intent = new Intent(getBaseContext(), ServiceCore.class);
			getBaseContext().stopService(intent);
		}

		@Override
		public void startService() throws RemoteException {
			Intent intent = new Intent(getBaseContext(), ServiceCore.class);
			getBaseContext().startService(intent);
		}

		@Override
		public int login(String User_Name, String Passwd) throws RemoteException {
			return T_RuntimeManager.ServiceLogin(User_Name, Passwd);
		}

		@Override
		public int loginBySMSvalidate(String userName, String authText)
						throws RemoteException {
			return T_RuntimeManager.ServiceloginBySMSvalidate(userName, authText);
		}

		@Override
		public int loginBySMS(String userName) throws RemoteException {
			return T_Protocol.loginBySMS(userName);
		}

		@Override
		public UserInfo getLocalUserInfo() throws RemoteException {
			return T_RuntimeManager.userInfo;
		}

		@Override
		public List<MyAppInfo> getLocalMyAppInfo() throws RemoteException {
			return T_RuntimeManager.appInfo;
		}

		@Override
		public int cloudappoperate(int appid, int handletype) throws RemoteException
		{
			return T_Protocol.cloudappoperate(appid, handletype);
		}

		@Override
		public String getcloudappdetails(int appid) throws RemoteException
		{
			return T_Protocol.getCloudAppDetailsInfo(appid);
		}

		// The local caches and lock messages are cleared before userExit, so they are gone
		// whatever userExit returns.
		@Override
		public int logout() throws RemoteException
		{
			T_RuntimeManager.clearCache();
			if (T_RuntimeManager.lockMsg != null)
				T_RuntimeManager.lockMsg.clear();
			return T_Protocol.userExit();
		}

		@Override
		public int mobileVerify(int idstype,String typevalue, String authCode, String password) throws RemoteException {
			return T_Protocol.mobileVerify(idstype,typevalue,authCode,password);
		}

		@Override
		public String getFinanceInfo(int assetscategory, int cloudapp_id,
				int op_type, String start_date, String end_date,
				int checked_num) throws RemoteException {
			return T_Protocol.getFinanceInfo(assetscategory, cloudapp_id, op_type, start_date, end_date, checked_num);
		}

		@Override
		public String getUserCloudInfo() throws RemoteException {
			return T_Protocol.getUserCloudInfo();
		}

		@Override
		public String cloudAppSubmitView(int appid, String param, String jsonS) throws RemoteException {
			return T_Protocol.cloudAppSubmitView(appid, param, jsonS);
		}

		@Override
		public int mainButton(int isMain, String mainStr) throws RemoteException {
			return T_Protocol.mainButton(isMain, mainStr);
		}

		@Override
		public int changeNewMsgNotify(int VibrationStatus, String SoundUrl) throws RemoteException {
			return T_Protocol.changeNewMsgNotify(VibrationStatus, SoundUrl);
		}

		@Override
		public UserInfo getUserInfo() throws RemoteException {
			return T_RuntimeManager.ServiceGetUserInfo();
		}

		@Override
		public List<MyAppInfo> getMyAppInfo() throws RemoteException {
			return T_RuntimeManager.ServiceGetMyApp();
		}

		@Override
		public void clearLockMsg() throws RemoteException
		{
			if (T_RuntimeManager.lockMsg != null)
				T_RuntimeManager.lockMsg.clear();
		}

		@Override
		public int getUserId() throws RemoteException
		{
			return T_Protocol.getCurrentUserID();
		}

		@Override
		public int changePwdByOldPwd(int type, String oldPwd, String newPwd) throws RemoteException
		{
			return T_Protocol.changePwdByOldPwd(type, oldPwd, newPwd);
		}

		@Override
		public int modifyUserInfo(int modifyType, String modifyValue) throws RemoteException
		{
			return T_Protocol.modifyUserInfo(modifyType, modifyValue);
		}

		@Override
		public void checkServiceNotifyLogin() throws RemoteException
		{
			// The login runs on a new thread so this binder call returns at once instead of
			// waiting through retries; nothing starts when the flag is already set.
			if (!T_RuntimeManager.isServiceNotifyLoginOK)
			{
				new Thread()
				{
					public void run()
					{
						loginByBBYGLOBALINFO();
					}
				}.start();
			}
		}

		@Override
		public void clearNewMsgCount(int appid) throws RemoteException
		{
			// Clears both the stored count and the in-memory count for the same app so the two
			// agree.
			T_OperateDatabase.clearNewMessage(MyApplication.getInstance(), appid);
			T_RuntimeManager.clearAppInfoMsgCount(appid);
		}

		@Override
		public String cloudAppLoadView(int appid, String param)	throws RemoteException
		{
			return T_Protocol.cloudAppLoadView(appid, param);
		}

		@Override
		public int setAppNodisturb(int appid, int nodisturb) throws RemoteException
		{
			// The cached nodisturb value changes only on PROTOCOL_SUCCESS; any other code leaves
			// the cache alone and goes straight back to the caller.
			int nRet = T_Protocol.setcloudappnodisturb(appid, nodisturb);
			if (nRet == mymessage.PROTOCOL_SUCCESS)
			{
				for (int i = 0; i < T_RuntimeManager.appInfo.size(); i++)
				{
					// MyAppInfo keeps appid as a String, so each entry is parsed and a non-numeric
					// appid throws NumberFormatException. Only the first match is updated, and
					// with no match the cache stays as it was.
					if (appid == Integer.parseInt(T_RuntimeManager.appInfo.get(i).appid))
					{
						T_RuntimeManager.appInfo.get(i).nodisturb = String.valueOf(nodisturb);
						break;
					}
				}
			}
			return nRet;
		}

		@Override
		public int emailVerify(String email, String password)
				throws RemoteException {
			return T_Protocol.emailVerify(email,password);
		}
	};

	/**
	 * The trim level is ignored; every callback reruns the ServiceCore liveness check.
	 */
	@Override
	public void onTrimMemory(int level) {
		keepServiceCore();
	}

	/**
	 * The message threads start first, and the login gets its own thread so onCreate, which runs
	 * on the main thread, does not wait for the network.
	 */
	@Override
	public void onCreate() {
		// 启动消息处理线程
		T_RuntimeManager.ServiceMsgProcessThread();

		// 启动消息状态已读取线程
		T_RuntimeManager.ServiceMsgSetReadThread();

		keepServiceCore();

		new Thread()
		{
			public void run()
			{
				loginByBBYGLOBALINFO();
			}
		}.start();
	}

	/**
	 * Synchronized and rechecking the flag, so logins from onCreate and checkServiceNotifyLogin
	 * run one at a time, and a later one does nothing once the flag is true. MODE_MULTI_PROCESS
	 * makes it reread values written by another process. It tries only with uid > 0, reconnect ==
	 * 1 and a non-empty name and pwd; for example, uid 0 or reconnect 0 returns without any
	 * attempt.
	 */
	public synchronized void loginByBBYGLOBALINFO()
	{
		if (!T_RuntimeManager.isServiceNotifyLoginOK)
		{
			SharedPreferences serviceNotifyGlobalInfo = getBaseContext().getSharedPreferences("BBY_GLOBAL_INFO", Context.MODE_MULTI_PROCESS);
			String name = serviceNotifyGlobalInfo.getString("name", "");
			String pwd = serviceNotifyGlobalInfo.getString("pwd", "");
			int uid = serviceNotifyGlobalInfo.getInt("uid", 0);
			int reconnect = serviceNotifyGlobalInfo.getInt("reconnect", 0);
			if (uid > 0 && reconnect == 1)
			{
				if (!name.equals("") && !pwd.equals(""))
				{
					int ret;
					// 重试登录，直到成功、无需重试或已处于登录状态
					do
					{
						// Set before each attempt, not only on success, so other callers see it as
						// true while the attempt runs; nothing in this method sets it back to
						// false.
						T_RuntimeManager.isServiceNotifyLoginOK = true;
						ret = T_RuntimeManager.ServiceLogin(name, pwd);
						// The loop ends on success, on a code that T_Protocol.isNeedTryAgain
						// rejects, or when T_Protocol.isLoginActive reports a login already
						// active. Otherwise it waits one second and tries again, with no limit on
						// attempts.
						if (ret == mymessage.PROTOCOL_SUCCESS)
						{
							return;
						}
						if (!T_Protocol.isNeedTryAgain(ret))
						{
							return;
						}
						if (T_Protocol.isLoginActive())
						{
							return;
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Log.e("ServiceNotify", "ServiceNotify onCreate login+" + ret);
					}while (ret != mymessage.PROTOCOL_SUCCESS);
				}
				else
				{
					Log.e("ServiceNotify","ServiceNotify try login name or pwd is null");
				}
			}
		}
	}

	private void keepServiceCore()
	{
		// Same check as ServiceCore.keepServiceNotify with the roles swapped: when the process
		// named :ServiceCore is not found, the in-process binder call starts ServiceCore, and a
		// RemoteException is only printed.
		boolean isRun = T_RuntimeManager.isProcessRunning(this, Process_Name);
		if (!isRun)
		{// 如果副进程还在运行不用激活副进程，否则激活。
			try {
				// 激活副进程
				binder.startService();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY：Service进程被杀后，系统会重新启动它
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind logs the intent, then every binding receives the same binder.
		Log.e("onBind", "onBind " + intent);
		return binder;// 返回Binder类型的实例， Client的onServiceConnection参数的IBinder类型
								// 的service
	}
}
