/*
 * Keeps the process named by Process_Name alive. When the service is created and on every
 * memory-trim callback, it asks T_RuntimeManager.isProcessRunning about that process and starts
 * ServiceNotify if the process is not found. ServiceNotify runs the mirror check for this service,
 * so each one restarts the other. The binder handed to clients starts or stops ServiceNotify
 * through this service's base context.
 */
package com.jalviro.bby;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

public class ServiceCore extends Service {

	private String TAG = getClass().getName();
	public static int testCount = 0;
	
	/**
	 * Compared by T_RuntimeManager.isProcessRunning; ServiceNotify checks the mirror name, which
	 * ends in :ServiceCore.
	 */
	private String Process_Name = "com.jalviro.bby:ServiceNotify";
	/**
	 * keepServiceNotify calls startService on this object directly, so that call is an ordinary
	 * in-process method call; clients reach the same methods through onBind.
	 */
	private StrongService.Stub binder = new StrongService.Stub() {
		
		@Override
		public void stopService() throws RemoteException {
			// Both stop and start address ServiceNotify with an explicit component Intent built on
			// this service's base context.
			Intent intent = new Intent(getBaseContext(), ServiceNotify.class);  
            getBaseContext().stopService(intent);
		}
		
		@Override
		public void startService() throws RemoteException {
			Intent intent = new Intent(getBaseContext(), ServiceNotify.class);  
            getBaseContext().startService(intent);
		}
		
		@Override
		public int login(String name, String pwd) throws RemoteException {
			return 0;
		}
		
		@Override
		public int loginBySMSvalidate(String userName, String authcode) throws RemoteException {
			return 0;
		}
		
		@Override
		public int loginBySMS(String phone) throws RemoteException {
			return 0;
		}
		
		@Override
		public UserInfo getLocalUserInfo() throws RemoteException {
			return null;
		}
		
		@Override
		public List<MyAppInfo> getLocalMyAppInfo() throws RemoteException {
			return null;
		}
		
		@Override
		public int cloudappoperate(int appid, int type) throws RemoteException {
			return 0;
		}
		
		@Override
		public String getcloudappdetails(int appid) throws RemoteException {
			return null;
		}
		
		@Override
		public int logout() throws RemoteException {
			return 0;
		}
		
		@Override
		public int mobileVerify(int type, String mobile, String authcode,
				String pwd) throws RemoteException {
			return 0;
		}
		
		@Override
		public String getFinanceInfo(int type, int id, int pagesize, String beginDate,
				String endDate, int direction) throws RemoteException {
			return null;
		}
		
		@Override
		public String getUserCloudInfo() throws RemoteException {
			return null;
		}
		
		@Override
		public String cloudAppSubmitView(int appid, String idstr, String param)
				throws RemoteException {
			return null;
		}
		
		@Override
		public int mainButton(int appid, String param) throws RemoteException {
			return 0;
		}
		
		@Override
		public int changeNewMsgNotify(int VibrationNotify, String SoundNotify)
				throws RemoteException {
			return 0;
		}
		
		@Override
		public UserInfo getUserInfo() throws RemoteException {
			return null;
		}
		
		@Override
		public List<MyAppInfo> getMyAppInfo() throws RemoteException {
			return null;
		}
		
		@Override
		public void clearLockMsg() throws RemoteException {
			
		}
		
		@Override
		public int getUserId() throws RemoteException {
			return 0;
		}
		
		@Override
		public int changePwdByOldPwd(int type, String oldpwd, String newpwd)
				throws RemoteException {
			return 0;
		}
		
		@Override
		public int modifyUserInfo(int type, String info) throws RemoteException {
			return 0;
		}
		
		@Override
		public void checkServiceNotifyLogin() throws RemoteException {
			
		}
		
		@Override
		public void clearNewMsgCount(int appid) throws RemoteException 
		{
			
		}
		
		@Override
		public String cloudAppLoadView(int appid, String fun)
				throws RemoteException {
			return null;
		}
		
		@Override
		public int setAppNodisturb(int appid, int isset) throws RemoteException {
			return 0;
		}
		
		@Override
		public int emailVerify(String account, String email)
				throws RemoteException {
			return 0;
		}
	};


	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The level is not looked at: any trim callback reruns the liveness check.
	 */
	@Override
	public void onTrimMemory(int level) {
		keepServiceNotify();
	}
   /**
    * Because the check runs here, starting ServiceCore alone is enough to bring ServiceNotify up
    * when its process is not found.
    */
   @Override
	public void onCreate() {
       keepServiceNotify();
	}
  
    private void keepServiceNotify()
    {
    	boolean isRun = T_RuntimeManager.isProcessRunning(this, Process_Name);
    	if(!isRun)
    	{//如果主进程还在运行不用激活主进程，否则激活。
    		// The call is in-process, so RemoteException comes only from the AIDL signature; if
    		// one is thrown it is printed and the check simply ends.
    		try {
    			//激活主进程
    			binder.startService();
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
    	}
    }
	
	/**
	 * Every start request gets the same answer; the intent, flags and start id are not used.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY：Service进程被杀后，系统会重新启动它
		return START_STICKY;
	}

	/**
	 * Every binding, whatever its intent, receives the same binder instance.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return binder;// 返回Binder类型的实例， Client的onServiceConnection参数的IBinder类型
								// 的service
	}
}
