/*
 * Keeps the logged-in user's whole runtime state in static fields: the cache paths, the bitmap
 * cache, the profile, the app list and the message queues. Login methods fill this state from the
 * server and the local database, and checkGlobalData or updateGlobalData rebuild it from
 * preferences or a service connection. Incoming message JSON goes through receptNewMessage into
 * msgQueue. A processing thread drains that queue, stores the messages, alerts the user and
 * notifies, then passes them through msgSetReadQueue to a second thread that marks them read on
 * the server. commoninitial must run before the bitmap helpers, and loadProgressAlertDialog must
 * run before tHandler is sent any dialog message.
 */
package com.jalviro.bby;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Never instantiated: every member is static, so every caller in the process shares one user
 * session.
 */
public class T_RuntimeManager {
	
	/**
	 * Written by getNewMsgNotify from the two switches passed to it; NewMsgNotify decides on sound
	 * and vibration from the two booleans below instead.
	 */
	public static int newmsg_notify=0;
	/**
	 * Set by getUserInfo and ServiceGetUserInfo from the server profile, and read by NewMsgNotify.
	 */
	public static boolean voice_notify=false;
	public static boolean vibrate_notify=false;
	
	/**
	 * True after a successful commoninitial; clearCache sets it back to false.
	 */
	public static boolean isCommonInitial=false;
	/**
	 * Messages for the lock-screen activity, kept by the processing thread while the keyguard is
	 * up: at most one per app, newest first.
	 */
	public static  ArrayList<MessageInfo> lockMsg=new ArrayList<MessageInfo> ();
	/**
	 * Set once a login method has finished login, profile loading and app-list loading.
	 */
	public static  boolean isServiceNotifyLoginOK = false;
	/**
	 * Inbox between receptNewMessage, which adds to it, and the ServiceMsgProcessThread loop,
	 * which empties it; both touch it only while holding lockreceptNewMessage.
	 */
	public static ArrayList<MessageInfo> msgQueue=new ArrayList<MessageInfo>();
	public final static Object lockreceptNewMessage=new Object();
	/**
	 * Messages waiting to be marked read on the server. The processing thread fills it and the
	 * ServiceMsgSetReadThread loop empties it, both under lockreceptSetReadMessage.
	 */
	public static ArrayList<MessageInfo> msgSetReadQueue=new ArrayList<MessageInfo>();
	public final static Object lockreceptSetReadMessage=new Object();
	public static final int finance_pageSize=10;
	/**
	 * Created by the first successful commoninitial. Every bitmap helper below dereferences it, so
	 * none of them may run before that call.
	 */
	private static LruCache<String, Bitmap> mMemoryCache;//图片缓存
	/**
	 * Decoded when the class initializes, so the application instance must exist by then. It is
	 * returned for the special empty key and when a decode runs out of memory.
	 */
	public static final Bitmap defaultBitmap=BitmapFactory.decodeResource(MyApplication.getInstance().getResources(),R.drawable.ic_launcher);
	/**
	 * Created by commoninitial; playMP3 returns without sound while it is still null.
	 */
	public static MediaPlayer player = null;

	/**
	 * Per-user cache directory ending in a slash, for example <sdcard>/jalviro_cache/42/ for user
	 * 42. It stays empty until commoninitial and goes back to empty after clearCache.
	 */
	public static String localcache="";
	/**
	 * One SQLite file path for all users, set by commoninitial and left in place by clearCache.
	 */
	public static String databasecache="";
	
	/**
	 * The user's app list. Many methods below loop over it and parse each appid with
	 * Integer.parseInt, so every entry needs a numeric id.
	 */
	public static ArrayList<MyAppInfo> appInfo=null;
	
	public static UserInfo userInfo=null;
	public static int userID=0;
	
	/**
	 * Created lazily by getThreadPool; cancelTask or cancelGetMsgTask shut it down and null it.
	 */
	private static ExecutorService mGetMsgThreadPool=null;
	/**
	 * Built by loadProgressAlertDialog and shown or hidden only through tHandler.
	 */
	static public AlertDialog alertDialog=null;
	/**
	 * Resolves the external storage path and rewrites emulated-storage paths into the sdcard form.
	 * Both results are cached in the private fields after the first lookup.
	 */
	static class CommonData
	{
		public  static final String CT_S_Sdcard_Sign_Storage_emulated="storage/emulated/";
		public  static final String CT_S_Sdcard_Sign_Storage_sdcard="storage/sdcard";
		private  static String CD_S_SdcardPath="";
		private  static String CD_S_SdcardPathAbsolute="";
		/**
		 * On non-removable storage the cached path is returned as first read. Only removable
		 * storage runs the path through checkAndReplaceEmulatedPath, and the rewritten form is
		 * then cached.
		 */
		public static String getSdcardPath() {
			if(TextUtils.isEmpty(CD_S_SdcardPath))
				CD_S_SdcardPath=Environment.getExternalStorageDirectory().getPath();
			
			if (!Environment.isExternalStorageRemovable()) {
				return CD_S_SdcardPath;
	   		}else{
	   			CD_S_SdcardPath=checkAndReplaceEmulatedPath(CD_S_SdcardPath);
	   			return CD_S_SdcardPath;
	   		}	
		}

		/**
		 * Unlike getSdcardPath, this applies the emulated-path rewrite on every call, whatever
		 * kind of storage is present.
		 */
		public static String getAbsoluteSdcardPath() {
			if(TextUtils.isEmpty(CD_S_SdcardPathAbsolute)) 
				CD_S_SdcardPathAbsolute = Environment.getExternalStorageDirectory().getAbsolutePath();    
			
			CD_S_SdcardPathAbsolute=checkAndReplaceEmulatedPath(CD_S_SdcardPathAbsolute);
			return CD_S_SdcardPathAbsolute;
		}
		
		public static File getSdcardPathFile(){
			return new File(getSdcardPath());
		}
		
		/**
		 * The pattern only decides whether to rewrite; the rewrite itself is a plain text replace
		 * of the prefix, so /storage/emulated/0/x becomes /storage/sdcard0/x. A path with
		 * storage/emulated/ but no digit after it does not match and comes back unchanged.
		 */
		public static String checkAndReplaceEmulatedPath( String strSrc )
		{
			String strDest=strSrc;
			Pattern p = Pattern.compile("/?storage/emulated/\\d{1,2}");
			Matcher m = p.matcher(strDest);
			if(m.find())
			{
				strDest = strDest.replace(CT_S_Sdcard_Sign_Storage_emulated, CT_S_Sdcard_Sign_Storage_sdcard);
			}
			
			return strDest;
		}
		
	}
	 /**
	  * Built with the no-argument constructor, so it runs on the looper of whichever thread first
	  * initializes this class, and other threads post dialog requests to it. Both handled cases
	  * call alertDialog, which must already exist.
	  */
	 public static Handler tHandler = new Handler()
		 {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) 
				{
				case mymessage.SHOW_DIALOG:
					alertDialog.show();
					break;
				case mymessage.DISMISS_DIALOG:
					alertDialog.dismiss();
					break;
				default:
					break;
				}
			}
		 };
	 
	 private static byte[] b=null;
	/**
	 * Multiplies by 0.9766 once per unit step and divides by a power of 1000, then keeps the first
	 * five characters of the decimal text. For example, 2,000,000 × 0.9766² / 1,000,000 = 1.9075…,
	 * shown as 1.907M, and 1025 gives 1.001K. Counts of 1024 or less are returned whole with the
	 * byte suffix.
	 */
	public static String getFileSize(long x)
	{
		if(x>=1024*1024*1024)
		{
			b=(x*0.9766*0.9766*0.9766/1000000000+"").getBytes();
			return new String(b,0,5)+"G";
		}else  if(x>=1024*1024&&x<1024*1024*1024)
		{
			b=(x*0.9766*0.9766/1000000+"").getBytes();
			return new String(b,0,5)+"M";
		}else  if(x>1024&&x<=1024*1024)
		{
			b=(x*0.9766/1000+"").getBytes();
			return new String(b,0,5)+"K";
		}else
		return x+"字节";
	}

	/**
	 * userID and both paths are set before the directory check, so when mkdirs fails they already
	 * point at the new user while the method returns false. A userid of zero or less changes
	 * nothing. The bitmap cache and the media player are created once and kept across users.
	 */
	public static boolean commoninitial(int userid){
		boolean result=false;
		if(userid>0)
		{
			userID=userid;
			databasecache=CommonData.getSdcardPath() + "/jalviro_cache/bby_database.sqlite";
			localcache=CommonData.getSdcardPath() + "/jalviro_cache/"+userID+"/";
			
			File localcachefile=new File(localcache);
			if(localcachefile.exists()==false)
				localcachefile.mkdirs();
			if(localcachefile.exists())
			{
				
				if(mMemoryCache==null)
				{
					// The budget is one eighth of the heap limit, in bytes to match sizeOf below.
					// With a 67,108,864-byte limit, the cache holds up to 8,388,608 bytes of
					// pixels.
					int maxMemory = (int) Runtime.getRuntime().maxMemory();
				    int mCacheSize = maxMemory / 8;
				    mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
				        @Override
				        protected int sizeOf(String key, Bitmap value) {
				            // Weighs each bitmap by its pixel bytes, so 100 rows of 400 bytes
				            // count as 40,000 and eviction follows memory use, not the number of
				            // entries.
				            return value.getRowBytes()* value.getHeight();
				        }
				    };
				}
				
				if(player == null){
					player = new MediaPlayer();
				}
				isCommonInitial=true;
				result=true;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns localcache plus picture/, creating that directory on demand. It returns null when
	 * there is no user cache or the directory cannot be made. Callers append a file name directly,
	 * which is why the path keeps its trailing slash.
	 */
	public static String getPictureCachePath(){
		
		String picturecash=null;
		String local=getCachePath();
		if(local==null)
			return picturecash;
		picturecash=local+"picture/";
		File localcachedir=new File(picturecash);
		if(localcachedir.exists()==false)
			localcachedir.mkdirs();
		if(!localcachedir.exists())
		{
			picturecash=null;
		}
		return picturecash;
	}
	
	public static String getDatabaseCache(){
		return databasecache;
	}
	
	/**
	 * Returns null while localcache is the empty literal set by its initializer or by clearCache.
	 * Otherwise it creates the final directory level if missing; mkdir makes only that one level,
	 * unlike mkdirs in commoninitial.
	 */
	public static String getCachePath(){
		String cachepath=null;
		if (localcache!="") 
		{
			File localcachedir=new File(localcache);
			if(localcachedir.exists()==false)
				localcachedir.mkdir();
			if(localcachedir.exists())
				cachepath=localcache;
		}
		
		return cachepath;
	}
	
	
	/**
	 * The first bitmap stored under a key is kept and never replaced, and a null bitmap is
	 * ignored.
	 */
	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		Log.e("addBitmapToMemoryCache--key",key);
		if (getBitmapFromMemCache(key) == null&&bitmap!=null) {
			
			mMemoryCache.put(key, bitmap);
		}
	}
	
	/**
	 * The single key null/#W0#H0 returns defaultBitmap without touching the cache. Every other key
	 * is looked up in mMemoryCache and may yield null.
	 */
	public static Bitmap getBitmapFromMemCache(String key) {
		Bitmap bmp;
		Log.e("key", key+"------");
		if(!key.equals("null/#W0#H0"))
		{
			Log.e("key", key+"------null");
			bmp= mMemoryCache.get(key);
		}else
		{
			Log.e("key", key+"------!null");
			
			bmp=defaultBitmap;
		}
		return bmp;
	}
	
	
	
	
	/**
	 * 
	 * 1.function : get Picture from gallery or memory
	 * 2.url : gallery path or memory path
	 * 3.return value: bitmap
	 * **/
	public static Bitmap getLocalPictureByUrl(String url) {
		Log.e("outofmemorry", "4:" + url);

		if (url == null || url.length() == 0) {
			return null;
		}
		else {
				// The url is both the cache key and the file path, so a bitmap decoded here is
				// found in memory on the next call with the same path.
				Bitmap iconBmp = getBitmapFromMemCache(url);
				
				Log.e("getBitmapFromMemCache", iconBmp + "--");
				if (iconBmp == null) {
					// 本地查找
					File iconFile = new File(url);
					Log.e("getBitmapFromMemCache", iconBmp + "++");
					if (iconFile.exists()) {
						if (iconBmp == null) {
							try {
								 BitmapFactory.Options options = new BitmapFactory.Options();
                             	options.inJustDecodeBounds = true; // 只获取图片的大小信息，而不是将整张图片载入在内存中，避免内存溢出
                             	BitmapFactory.decodeFile(url, options);
                             	int bw = options.outWidth;
                             	int bh = options.outHeight;
                             	// Images wider or taller than 999 pixels are decoded at half size
                             	// in each direction: a 1200×800 file becomes 600×400, a quarter of
                             	// the pixels. Smaller images are decoded at full size.
                             	if (bw > 999 || bh > 999) {
                             		options.inSampleSize = 2;
                             	} else {
                             		options.inSampleSize = 1;
								}
                             	// The bounds pass returns no bitmap. This flag must be cleared
                             	// before the real decode, or that decode would return null as
                             	// well.
                             	options.inJustDecodeBounds = false;
                             	 Log.e("OutOfMemoryError", "OutOfMemoryError try");
                                iconBmp = BitmapFactory.decodeFile(url, options);
                                
                                // decodeFile yields null for a file it cannot read as an image,
                                // and nothing is cached in that case.
                                if(iconBmp==null)
									return null;
                             	 
							} catch (OutOfMemoryError e) {
								 Log.e("OutOfMemoryError", "OutOfMemoryError catch");
								 // On running out of memory, every cached bitmap is dropped and
								 // the default image is returned. It is not cached under this url,
								 // so the next call tries the file again.
								 mMemoryCache.evictAll();
						         System.gc();
								return defaultBitmap;
							}
							if (iconBmp != null) 
							{
								addBitmapToMemoryCache(url,iconBmp);
								Log.e("addBitmapToMemoryCache", "bitmap:" + iconBmp + "path:" + url);
							}		
						}
					} else {
						
						return null;
					}

				} 
				
			return iconBmp;
		} 
	}
	
	/*****
	 * 消息图片获取缩略图
	 * ***/
public static Bitmap getLocalPictureByUrlMsg(String url) {
		
		if (url == null || url.length() == 0) {
			return null;
		}
		else {
				Bitmap iconBmp = getBitmapFromMemCache(url);

				if (iconBmp == null) {
					// 本地查找
					File iconFile = new File(url);
					if (iconFile.exists()) {
						if (iconBmp == null) {
							try {
									
									// Decodes at full size with no sampling, unlike
									// getLocalPictureByUrl. On running out of memory it clears the
									// cache and ends with null instead of the default image.
									iconBmp = BitmapFactory.decodeFile(url);
									if(iconBmp==null)
										return null;
							} catch (OutOfMemoryError e) 
							{
								 mMemoryCache.evictAll();
						         System.gc();
								iconBmp = null;

							}
								
							if (iconBmp != null) 
							{
								addBitmapToMemoryCache(url,iconBmp);
								Log.e("addBitmapToMemoryCache", "bitmap:" + iconBmp + "path:" + url);
							}		
						}
					} else {
						return null;
					}

				}
			return iconBmp;
		} 
	}
	
	/***
	 * 
	 *获取网络地址的图片 function : get Picture from http
	 * 2.url : http path
	 * 3.return value: Bitmap
	 * **/

	@SuppressLint("NewApi")
	public static  Bitmap getUrlPicture(String url) {
		Bitmap iconBmp=null;
		Log.e("getUrlPicture fun", url);
		if (url == null || url.isEmpty()) {
			return null;
		}
		// 替换特殊的字符
		String tmp = url.replace ("/", "$10").replace (":", "$11").replace ("<", "$12").replace (">", "$13").replace ("\\", "$14").replace ("*", "$15").replace ("?", "$16").replace ("\"", "$17").replace ("|", "$18");
		// 组成本地地址
		String storePath = getPictureCachePath();
		// The file name uses the same mapping as getFileNameFormat. If getPictureCachePath
		// returned null, the text null is prefixed; the local lookup then misses, the download
		// still runs, and pictureSave writes nothing.
		String localPath=storePath + tmp;
		// 先从内存中获取
		iconBmp = getLocalPictureByUrl(localPath);
		if (iconBmp == null) 
		{
			
			// 网络查找
			iconBmp = T_HttpConnection.getBitmap(url);
			if (iconBmp != null) 
			{
				// The memory entry is keyed by the local file path and is added only after the PNG
				// write succeeded, so the key names a file that exists on disk.
				if(pictureSave(iconBmp, tmp))
					addBitmapToMemoryCache(localPath, iconBmp);
				Log.e("addBitmapToMemoryCache", "bitmap:" + iconBmp + "path:" + localPath);
			}
		}
		return iconBmp;
	}


	
	/***
	 * 
	 * stop all thread
	 * **/
	
	public synchronized static void cancelGetMsgTask() 
	{
		// shutdownNow interrupts running tasks and drops queued ones. Clearing the field makes the
		// next getThreadPool call build a new pool.
		if (mGetMsgThreadPool != null) {
			mGetMsgThreadPool.shutdownNow();
			mGetMsgThreadPool = null;
		}
	}
	
	
	/**
	 * Creates a three-thread pool on first use. The second null check inside the lock means two
	 * callers racing past the first check still create only one pool.
	 */
	public static ExecutorService getThreadPool() {
		if (mGetMsgThreadPool == null) {

			synchronized (ExecutorService.class) 
			{
				if (mGetMsgThreadPool == null) 
				{
					mGetMsgThreadPool = Executors.newFixedThreadPool(3);
				}
			}
		}
		return mGetMsgThreadPool;
	}

	
	/**
	 * Does the same steps as cancelGetMsgTask.
	 */
	public synchronized static  void cancelTask() {
		if (mGetMsgThreadPool != null) {
			mGetMsgThreadPool.shutdownNow();
			mGetMsgThreadPool = null;
		}
	}
	
	

	
	/**
	@param 
	path:url路径，需要替换掉特殊字符
	@return String:转换后的路径
	 */
	public static String getFileNameFormat(String path){
		
		if (path == null || path.length() == 0) {
			return null;
		}
		
		return path.replace ("/", "$10").replace (":", "$11").replace ("<", "$12").replace (">", "$13").replace ("\\", "$14").replace ("*", "$15").replace ("?", "$16").replace ("\"", "$17").replace ("|", "$18");
	}
	
	
	/**
	@param 
	bit == 图片
	path:url替换特殊后的路径
	@return boolean:是否保存成功
	 */
	public static boolean pictureSave(Bitmap bit,String path){
		// The argument is a file name inside the picture cache, not a full path. When that
		// directory is unavailable nothing is written and false is returned, and any exception
		// while opening or writing also gives false. PNG is lossless, so the quality value of 100
		// is ignored for it.
		boolean sfile = false;
		 path = getPictureCachePath()+ path;
		 if(getPictureCachePath()!=null)
		 {
		 	Log.e("path", path);
			 
			 try {
			 	File file = new File(path);
				 FileOutputStream out = new FileOutputStream(file);
				 bit.compress(Bitmap.CompressFormat.PNG, 100, out);
				 out.flush();
				 out.close();
				 sfile = true;
				
				} catch (Exception e1) {
					e1.printStackTrace();

				} 
		 }
		return sfile;
	}
	
	/***
	 * 验证手机号码是否有效
	 * **/
	public static boolean isRealPhoneNumber(String mobiles) {
    // Accepts exactly eleven digits beginning with 13x, 147, 15x or 18x, where the third digit
    // after 15 or 18 may be any digit except 4. So 13812345678 matches and 15412345678 does not. A
    // null argument throws from matcher.
    String telRegex = "^((13[0-9])|(147)|(15[^4,\\D])|(18[^4,\\D]))\\d{8}$";
       
    Pattern p = Pattern.compile(telRegex);  
    Matcher m = p.matcher(mobiles);
        
    	return m.matches();
	}

	/**
	 * Replaces alertDialog with a new dialog on the given context. The dialog cannot be cancelled,
	 * its window is 60% opaque and it is sized to its content. It is not shown here; tHandler
	 * shows it.
	 */
	public static 	void loadProgressAlertDialog(Context context){
		alertDialog=new AlertDialog.Builder(context).create();
		LayoutInflater factoryprogress = LayoutInflater.from(context);
		View viewprogress = factoryprogress.inflate(R.layout.login_progress, null);
		TextView tv = (TextView)viewprogress.findViewById(R.id.textView1);
		tv.setText("正在加载，请稍后...");
		alertDialog.setCancelable(false);
		alertDialog.setView(viewprogress);
		//设置透明度
		Window window=alertDialog.getWindow();
		WindowManager.LayoutParams lp=window.getAttributes();
		lp.alpha=0.6f;
		window.setAttributes(lp);
		alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);  
	}
	
	/**
	 * Returns true on success. An empty list reply still counts as success and stores an empty
	 * appInfo.
	 */
	public static boolean getMyApp()
	{
		boolean result=false;
		ArrayList<MyAppInfo> tempAppInfo=new ArrayList<MyAppInfo>();
		// Uses fixed request arguments. A reply starting with Err: is a failure, and [] is a valid
		// empty list.
		String jsonslave=T_Protocol.getCloudAppInfo(0,100, "", 1);
		 if(jsonslave.startsWith("Err:"))
		 {
			 result= false;
		 }
		 else if(jsonslave.equals("[]"))
		 {
			 result= true; 
			 appInfo=tempAppInfo;
		 }else
		 {
			 try 
			 {
				 // The last-message previews come from the local database, and each app's
				 // new-message count is queried separately while the list is built.
				 Map<Integer, String> lastMsgMap=T_OperateDatabase.selectLastMsgFromDatabase();
				 JSONArray jsonArray = new JSONArray(jsonslave);
				 for (int i = 0; i < jsonArray.length(); i++) 
					{
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String imgurl = jsonObject.getString("imgurl");
						String appid = jsonObject.getString("appid");
						String appname = jsonObject.getString("appname");
						String runstatus = jsonObject.getString("runstatus");
						String source = jsonObject.getString("source");
						String nodisturb = jsonObject.getString("no_disturb");
						String lastMsg="";
						if(lastMsgMap!=null)
						{
							// appid must be numeric: Integer.parseInt throws NumberFormatException
							// for anything else, and this method does not catch it.
							String templastMsg=lastMsgMap.get(Integer.parseInt(appid));
							if(templastMsg!=null)
								lastMsg=templastMsg;
						}
						int newMsgCount=T_OperateDatabase.selectNewMsgCount(Integer.parseInt(appid));
						MyAppInfo oneinfo = new MyAppInfo(imgurl, appid, appname, runstatus,source,lastMsg,nodisturb,newMsgCount);
						tempAppInfo.add(oneinfo);
					}
			 }catch (JSONException e) {
					e.printStackTrace();
					return  false;
				}

			 //数据库缓存
			 T_OperateDatabase.insertMyAppInfoToDatabase(tempAppInfo);
			 
			 // appInfo is replaced only after the whole array parsed, so a JSONException returns
			 // false and leaves the previous list in place.
			 appInfo=tempAppInfo;
			 result= true;
		 }
		
		return result;
	}
	
	
	/**
	 * Follows the same steps as getMyApp but returns the new list instead of a flag. It returns an
	 * empty list for [] and null for an Err: reply or bad JSON.
	 */
	public static ArrayList<MyAppInfo> ServiceGetMyApp()
	{
		ArrayList<MyAppInfo> result=null;
		ArrayList<MyAppInfo> tempAppInfo=new ArrayList<MyAppInfo>();
		String jsonslave=T_Protocol.getCloudAppInfo(0,100, "", 1);
		 if(jsonslave.startsWith("Err:"))
		 {
			 result= null;
		 }
		 else if(jsonslave.equals("[]"))
		 {
			 result= tempAppInfo; 
			 appInfo=tempAppInfo;
		 }else
		 {
			 try 
			 {
				 Map<Integer, String> lastMsgMap=T_OperateDatabase.selectLastMsgFromDatabase();
				 JSONArray jsonArray = new JSONArray(jsonslave);
				 for (int i = 0; i < jsonArray.length(); i++) 
					{
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String imgurl = jsonObject.getString("imgurl");
						String appid = jsonObject.getString("appid");
						String appname = jsonObject.getString("appname");
						String runstatus = jsonObject.getString("runstatus");
						String source = jsonObject.getString("source");
						String nodisturb = jsonObject.getString("no_disturb");
						
						String lastMsg="";
						if(lastMsgMap!=null)
						{
							String templastMsg=lastMsgMap.get(Integer.parseInt(appid));
							if(templastMsg!=null)
								lastMsg=templastMsg;
						}
						int newMsgCount=T_OperateDatabase.selectNewMsgCount(Integer.parseInt(appid));
						MyAppInfo oneinfo = new MyAppInfo(imgurl, appid, appname, runstatus,source,lastMsg,nodisturb,newMsgCount);
						tempAppInfo.add(oneinfo);
					}
			 }catch (JSONException e) {
					e.printStackTrace();
					return  null;
				}

			 //数据库缓存
			 T_OperateDatabase.insertMyAppInfoToDatabase(tempAppInfo);
			 
			 appInfo=tempAppInfo;
			 result= tempAppInfo;
		 }
		
		return result;
	}
	
	/**
	 * Builds one object per array element and keeps only the last one. An empty array gives null,
	 * and so does any missing key.
	 */
	public static MyAppDetailsInfo myappDetailsParseJSONArray(String result)
	{
		 MyAppDetailsInfo myappdetailsInfo=null;
		 try {
		
	            JSONArray jsonArray = new JSONArray(result);
	            for (int i = 0; i < jsonArray.length(); i++) {
	                JSONObject jsonObject = jsonArray.getJSONObject(i);
	               String imgurl = jsonObject.getString("imgurl");
	                String appid = jsonObject.getString("appid");
	                String appname = jsonObject.getString("appname");
	                String appver = jsonObject.getString("appver");
	                String runstatus = jsonObject.getString("runstatus");
	                String source = jsonObject.getString("source");
	                String createdate = jsonObject.getString("createdate");
	                String updatedate = jsonObject.getString("updatedate");
	                String intro = jsonObject.getString("intro");
	                String filesize = jsonObject.getString("filesize");
	                String bingfanum = jsonObject.getString("bingfanum");
	                String loginnum = jsonObject.getString("loginnum");
	                String indate = jsonObject.getString("indate");
	                String locationstatus = jsonObject.getString("locationstatus");
	                myappdetailsInfo= new MyAppDetailsInfo(imgurl, appid, appname, appver, runstatus,source,createdate,updatedate,intro,filesize,bingfanum,loginnum,indate,locationstatus);
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	            return null;
	        }
	 
	        return myappdetailsInfo;
	}
	
	/**
	 * Reads only the first element of the reply. An empty array, an Err: reply or a missing key
	 * returns false and leaves userInfo unchanged.
	 */
	public static boolean getUserInfo()
	{
		boolean result=false;
		
		//网络请求获取用户信息
		String jsonslave=T_Protocol.getUserInfo();
		 if(jsonslave.startsWith("Err:"))
		 {
			 result= false;
		 }else
		 {
			 try 
			 {
				 JSONArray jsonArray = new JSONArray(jsonslave);
				 if(jsonArray.length()>=1)
				 {
					 JSONObject jsonObject = jsonArray.getJSONObject(0);
					 String account = jsonObject.getString("account");
					 String uid = jsonObject.getString("uid");
					 String username = jsonObject.getString("username");
					 String mobile = jsonObject.getString("mobile");
					 String email = jsonObject.getString("email");
						String emailstatus= jsonObject.getString("emailstatus");
					 String avatarurl = jsonObject.getString("avatarurl");
					 String balance = jsonObject.getString("balance");
					 String isauthor = jsonObject.getString("isauthor");
					 String income = jsonObject.getString("income");
					 String whetherpaypwd = jsonObject.getString("whetherpaypwd");
					 String address = jsonObject.getString("address");
					 String vibrateNotice = jsonObject.getString("VibrationNotify");
					 String voiceNotice = jsonObject.getString("SoundNotify");
					 // Any non-empty SoundNotify turns sound on, and vibration is on for every
					 // value except "0". For example, SoundNotify "" with VibrationNotify "1"
					 // gives sound off and vibration on.
					 if(voiceNotice.equals(""))
						 voice_notify=false;
					 else
						 voice_notify=true;
					 if(vibrateNotice.equals("0"))
						 vibrate_notify=false;
					 else
						 vibrate_notify=true;
					 userInfo = new UserInfo(account, uid, mobile, email, username, avatarurl, balance, isauthor, income,whetherpaypwd,emailstatus,address); 
					
				 }else
				 {
					 return false;
				 }
				 
			 }catch (JSONException e) {
					e.printStackTrace();
					return  false;
				}

			 //数据库缓存
			 T_OperateDatabase.insertUserInfoToDatabase(userInfo);
			 
			 result= true;
		 }
		
		return result;
		
	}
	
	/**
	 * Parses and caches exactly as getUserInfo does, including the notify flags, but returns
	 * userInfo or null instead of a flag.
	 */
	public static UserInfo ServiceGetUserInfo()
	{
		UserInfo result=null;
		
		//网络请求获取用户信息
		String jsonslave=T_Protocol.getUserInfo();
		 if(jsonslave.startsWith("Err:"))
		 {
			 result= null;
		 }else
		 {
			 try 
			 {
				 JSONArray jsonArray = new JSONArray(jsonslave);
				 if(jsonArray.length()>=1)
				 {
					 JSONObject jsonObject = jsonArray.getJSONObject(0);
					 String account = jsonObject.getString("account");
					 String uid = jsonObject.getString("uid");
					 String username = jsonObject.getString("username");
					 String mobile = jsonObject.getString("mobile");
					 String email = jsonObject.getString("email");
						String emailstatus= jsonObject.getString("emailstatus");
					 String avatarurl = jsonObject.getString("avatarurl");
					 String balance = jsonObject.getString("balance");
					 String isauthor = jsonObject.getString("isauthor");
					 String income = jsonObject.getString("income");
					 String whetherpaypwd = jsonObject.getString("whetherpaypwd");
					 String address = jsonObject.getString("address");
					 String vibrateNotice = jsonObject.getString("VibrationNotify");
					 String voiceNotice = jsonObject.getString("SoundNotify");
					 if(voiceNotice.equals(""))
						 voice_notify=false;
					 else
						 voice_notify=true;
					 if(vibrateNotice.equals("0"))
						 vibrate_notify=false;
					 else
						 vibrate_notify=true;
					 userInfo = new UserInfo(account, uid, mobile, email, username, avatarurl, balance, isauthor, income,whetherpaypwd,emailstatus,address); 
					 
				 }else
				 {
					 return null;
				 }
				 
			 }catch (JSONException e) {
					e.printStackTrace();
					return  null;
				}

			 //数据库缓存
			 T_OperateDatabase.insertUserInfoToDatabase(userInfo);
			 
			 result= userInfo;
		 }
		
		return result;
		
	}
	
	/**
	 * Like myappDetailsParseJSONArray, it keeps only the object from the last element.
	 * channel_total_count supplies the constructor's third argument.
	 */
	public static CloudConfigInfo cloudConfigInfoParseJSONArray(String result)
	{
		 CloudConfigInfo cloudConfigInfo=null;
		 try {
		
	            JSONArray jsonArray = new JSONArray(result);
	            for (int i = 0; i < jsonArray.length(); i++) {
	                JSONObject jsonObject = jsonArray.getJSONObject(i);
	               String cloudtotalsize = jsonObject.getString("cloudtotalsize");
	               
	               String cloudusesize = jsonObject.getString("cloudusesize");
	               
	               String cloudmaxcount = jsonObject.getString("channel_total_count");
	               
	                String memory = jsonObject.getString("memory");
	               
	                String cpu = jsonObject.getString("cpu");
	                
	                String bandwidth = jsonObject.getString("bandwidth");
	                String channelusedcount = jsonObject.getString("channel_used_count");
	                String locationcount = jsonObject.getString("location_count");
	                
	                cloudConfigInfo= new CloudConfigInfo(cloudtotalsize, cloudusesize, cloudmaxcount, memory, cpu,bandwidth,channelusedcount,locationcount);
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	            return null;
	        }
	 
	        return cloudConfigInfo;
	}
	
	/**
	 * The list exists before parsing starts, so an empty array gives an empty list, while bad JSON
	 * or a missing key gives null.
	 */
	public static ArrayList<RechargeRecordInfo> financeParseJSONArray(final String result) {
		 
		ArrayList<RechargeRecordInfo> financeInfo = null;
		try {
			financeInfo = new ArrayList<RechargeRecordInfo>();
		
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String id = jsonObject.getString("id");
				String uid = jsonObject.getString("uid");
				String orderno = jsonObject.getString("orderno");
				String paymoney = jsonObject.getString("paymoney");
				String bankname = jsonObject.getString("bankname");
				String paydate = jsonObject.getString("paydate");
				financeInfo.add(new RechargeRecordInfo(id, uid, orderno, paymoney, bankname, paydate));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return financeInfo;
	}
	
	/**
	 * Has the same empty and error results as financeParseJSONArray, applied to consumption
	 * records.
	 */
	public static ArrayList<ConsumeRecordInfo> financeConsumeParseJSONArray(final String result) {
		 
		ArrayList<ConsumeRecordInfo> financeInfo = null;
		try {
			financeInfo = new ArrayList<ConsumeRecordInfo>();
		
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String id = jsonObject.getString("id");
				String uid = jsonObject.getString("uid");
				String account = jsonObject.getString("account");
				String orderno = jsonObject.getString("orderno");
				String type = jsonObject.getString("type");
				String servid = jsonObject.getString("servid");
				String detail = jsonObject.getString("detail");
				String paymoney = jsonObject.getString("paymoney");
				String createdate = jsonObject.getString("createdate");
				financeInfo.add(new ConsumeRecordInfo(id, uid, account, orderno, type, servid, detail, paymoney,
						createdate));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return financeInfo;
	}
	
	/**
	 * An empty appid, msgid or msgtype string becomes 0. A non-numeric value throws
	 * NumberFormatException, which is not caught here. Elements become MessageInfo objects in
	 * array order.
	 */
	public static ArrayList<MessageInfo> messageParseJSONArray(String result)
	{
		 ArrayList<MessageInfo>  messageinfo=null;
		 try 
		    {
		    	messageinfo=new ArrayList<MessageInfo>();
	            JSONArray jsonArray = new JSONArray(result);
	            for (int i = 0; i < jsonArray.length(); i++) {
	                JSONObject jsonObject = jsonArray.getJSONObject(i);
	                
	                
	                String appidS = jsonObject.getString("appid");
	                String msgidS = jsonObject.getString("msgid");
	                String msgtypeS = jsonObject.getString("msgtype");
	                String message = jsonObject.getString("message");
	                String rcpath = jsonObject.getString("rcpath");
	                String createdate = jsonObject.getString("createdate");
	                
	                int appid=0;
	                int msgid=0;
	                int msgtype=0;
	                if(!appidS.equals(""))
		                   appid= Integer.parseInt(appidS);
	                if(!msgidS.equals(""))
	                	msgid=  Integer.parseInt(msgidS);
	                if(!msgtypeS.equals(""))
	                	msgtype= Integer.parseInt(msgtypeS);
	                messageinfo.add(new MessageInfo(appid, msgid, msgtype, message, rcpath, createdate));
	               
	            }
	        } 
		 catch (JSONException e) 
		 {
	            e.printStackTrace();
	            return null;
	        }
	       
	        return messageinfo;
	}
	
	/**
	 * msgtype defaults to -1 when empty. A START_MESSAGE element uses only appid and message.
	 * Every other type reads all fields and takes its app name from appInfo, or "" when the app is
	 * unknown. With several elements, only the last is returned.
	 */
	public static MessageInfo movemendMessageParseJSONArray(String json)
	{
		MessageInfo messageinfo=null;
		 try {
		
	            JSONArray jsonArray = new JSONArray(json);
	            for (int i = 0; i < jsonArray.length(); i++) 
	            {
	                JSONObject jsonObject = jsonArray.getJSONObject(i);
	                 String appidS = jsonObject.getString("appid");
	                 String msgtypeS = jsonObject.getString("msgtype");
	                 int appid=0;
	                 int msgtype=-1;
	                 if(!msgtypeS.equals(""))
		                 msgtype=Integer.parseInt(msgtypeS);
	                if(!appidS.equals(""))
		                 appid= Integer.parseInt(appidS);
	                if(msgtype==mymessage.START_MESSAGE)
	                {
	                	String message = jsonObject.getString("message");
	                	messageinfo = new MessageInfo(appid, msgtype, message);
	                }
	                else
	                {
		                String msgidS = jsonObject.getString("msgid");
		                String message = jsonObject.getString("message");
		                String rcpath = jsonObject.getString("rcpath");
		                String createdate = jsonObject.getString("createdate");
		                 int msgid=0;
		                
		                if(!msgidS.equals(""))
		                	msgid=  Integer.parseInt(msgidS);
		              
	                	messageinfo = new MessageInfo(appid, msgid, msgtype, message, rcpath, createdate);
	                	messageinfo.setAppName(getAppnameByID(appid));
	                }
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	            return null;
	        }
	 
	        return messageinfo;
	}
	
	/**
	 * Keeps only the last element. It gives null for an empty array or a missing key.
	 */
	public static AppViewMsgInfo appViewMessageParseJSONArray(String result)
	{
		Log.e("json", "json:"+result);
		 AppViewMsgInfo messageinfo=null;
		 try {
			JSONArray jsonArray = new JSONArray(result);
	            for (int i = 0; i < jsonArray.length(); i++) {
	                JSONObject jsonObject = jsonArray.getJSONObject(i);
	                
	                
	                String title = jsonObject.getString("title");
	                String id = jsonObject.getString("id");
	                String type = jsonObject.getString("type");
	                String value = jsonObject.getString("value");
	                String desc = jsonObject.getString("desc");
	                String style = jsonObject.getString("style");
	                
	                
	                messageinfo = new AppViewMsgInfo(title, id, type, value, desc, style);
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	            return null;
	        }
	 
	        return messageinfo;
	}
	
	/**
	 * Every element is read with getString, so numbers come back as their text. Bad JSON gives
	 * null.
	 */
	public static ArrayList<String> parseArrayData(String data) 
	{
		ArrayList<String> multiList = null;
		try 
        {
			JSONArray jsonArray = new JSONArray(data);
			multiList = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) 
            {
            	String str=jsonArray.getString(i);
                multiList.add(i, str);
            }				
        }
        catch (JSONException e) 
        {
		  e.printStackTrace();
		  return null;
		}
		return multiList;
	}
	
	/**
	 * Runs on its own thread. It sends REGISTER_GET_CODE 61 times, with arg1 counting from 60 down
	 * to 0 one second apart, then REGISTER_RESTART_GET_CODE about 61 seconds after the start. An
	 * interrupt only cuts one sleep short; the countdown continues.
	 */
	public static void showReSendCodeTime(final Handler handler) {		
		Thread sendThread=new Thread(){			
			@Override
			public void run() {
				for (int i = 60; i >= 0; i--) {
					Message msg = new Message();
					msg.what = mymessage.REGISTER_GET_CODE;
					msg.arg1 = i;
					handler.sendMessage(msg);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(mymessage.REGISTER_RESTART_GET_CODE);
			}
		};
		sendThread.start();
	}


	/**
	 * Returns null unless the text contains the bracketed marker checked below. Otherwise it
	 * returns the last run of exactly six digits with no digit on either side: "code 123456" gives
	 * 123456, a seven-digit run is skipped, and text with no such run gives "".
	 */
	public static String getDynamicPass(String str) {
		
		Log.e("msg",str);
		if(str.contains("【简单软件】"))
		{
			
			 Pattern continuousNumberPattern = Pattern.compile("(?<![0-9])([0-9]{6})(?![0-9])"); 
		        Matcher m = continuousNumberPattern.matcher(str); 
		        String s="";
		        while(m.find()){ 
		            System.out.print(m.group()); 
		            s=m.group();
		        } 
		        
		        return s;
		}
		return null;
	}

	/**
	 * 清理本地用户登录信息
	 */
	public static void clearCache(){
		// Storing uid -1 makes the uid>0 checks in checkGlobalData and updateGlobalData skip
		// restoring the user. databasecache, the bitmap cache and the player are left as they are.
		SharedPreferences SharedPreferences1=MyApplication.getInstance().getSharedPreferences("BBY_GLOBAL_INFO",Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor mEditor = SharedPreferences1.edit();
		mEditor.putString("pwd", "");
		mEditor.putInt("uid", -1);
		mEditor.putInt("reconnect", 0);
		mEditor.commit();
		
		isCommonInitial=false;
		localcache="";
		userInfo=null;
		appInfo=null;
		userID=0;
	}
	/*******************************************************************************
	 * 语音
	 *******************************************************************************/
	static SpeechSynthesizer mTts;
	// 语音合成-发音人
	private static String voicer = "xiaoyan";

	// 初始化监听。
	static InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) 
		{
			// Only a code of 0 passes silently; any other code is logged as an init failure.
			Log.d("SpeechSynthesizer", "SpeechRecognizer init() code = " + code);
			if (code != 0) 
				Log.e("初始化失败,错误码:",code+"");
		}
	};
	// 合成回调监听。
	private static SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
			Log.e("开始播放", "开始播放");
		}
		@Override
		public void onSpeakPaused() {
			Log.e("暂停播放", "暂停播放");
		}
		@Override
		public void onSpeakResumed() {
			Log.e("继续播放", "继播放");
		}
		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos,String info) {}
		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {}
		@Override
		public void onCompleted(SpeechError error) {
			// error is null when playback finished normally; otherwise its description is logged.
			if (error == null) {
				Log.e("播放完成", "播放完成");
			} else if (error != null) {
				Log.e("err",error.getPlainDescription(true));
			}
		}
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {}
	};
	// 设置参数
	private  static void setParam() {
		// 根据合成引擎设置相应参数
			mTts.setParameter("engine_type", "cloud");
		// 设置在线合成发音人
				mTts.setParameter("voice_name", voicer);
			// 设置合成语速
			mTts.setParameter("speed", "50");
			// 设置合成音调
			mTts.setParameter("pitch", "50");
			// 设置合成音量
			mTts.setParameter("volume", "50");
		// 设置播放器音频流类型
		mTts.setParameter("stream_type", "3");

	}
	/**
	 * Posts one notification per message, using the app id as the notification id, so a newer
	 * message from the same app replaces the older one. Picture and config messages show a
	 * placeholder label instead of their body. Tapping opens ActivityRunningApp with the app name
	 * and id as extras.
	 */
	public static void bby_Notification(ArrayList<MessageInfo> usermsgQueue){
		for(int j=0;j<usermsgQueue.size();j++)
		{
			MessageInfo info=usermsgQueue.get(j);
		 	Log.e("getusermsg","getusermsg 推送消息+"+info);
		 	NotificationManager notificationManager = (NotificationManager)MyApplication.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.ic_launcher, "百宝云",System.currentTimeMillis()); 
			// Auto-cancel removes the notification when it is tapped. The light settings blink the
			// LED blue, on for 5000 ms.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
			notification.defaults = Notification.DEFAULT_LIGHTS;
			// 灯光颜色
			notification.ledARGB = Color.BLUE;
			// 灯光亮的时间
			notification.ledOnMS = 5000;
			CharSequence contentTitle = info.appname;
			CharSequence contentText;
			if(info.msgtype==mymessage.PICTURE_MESSAGE)
			{
				contentText = "[图片]";
			}
			else if(info.msgtype==mymessage.CONFIG_MESSAGE)
			{
				contentText = "[配置]";
			}
			else
			{
				contentText = info.message;
			}
		
			Intent notificationIntent = new Intent(MyApplication.getInstance(),ActivityRunningApp.class);
			notificationIntent.putExtra("SELECTAPPNAME", info.appname);
			notificationIntent.putExtra("SELECTAPPID", info.appid+"");
			PendingIntent contentItent = PendingIntent.getActivity(MyApplication.getInstance(), 0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);    
			notification.setLatestEventInfo(MyApplication.getInstance(), contentTitle,contentText,contentItent);    
			notificationManager.notify(info.appid, notification);
		}
	}
	
	/**
	 * With no app list, the input is returned as the same list. Otherwise only messages of apps
	 * whose nodisturb is not "1" are kept, grouped in appInfo order: apps [A, B] and messages [B1,
	 * A1, X1] give [A1, B1], and unknown app X is dropped.
	 */
	public static ArrayList<MessageInfo> filterNodisturbMsg(ArrayList<MessageInfo> msg){
		
		if(T_RuntimeManager.appInfo!=null)
		{
			ArrayList<MessageInfo> tempMsgList=new ArrayList<MessageInfo>();
			for(int i=0;i<T_RuntimeManager.appInfo.size();i++)
			{
				if(T_RuntimeManager.appInfo.get(i).nodisturb.equals("1")==false)
				{
					for(int j=0;j<msg.size();j++)
					{
						if(msg.get(j).appid==Integer.parseInt(T_RuntimeManager.appInfo.get(i).appid))
						{
							tempMsgList.add(msg.get(j));
						}
					}
				}
			}
			msg=tempMsgList;
		}
		return msg;
	}
	/**
	 * Error and empty replies are dropped before the lock is taken. A parse failure appends null,
	 * which the processing thread skips.
	 */
	public static void receptNewMessage(String json)
	{
		if(json.startsWith("Err:"))
			 return;
		 if(json.equals("[]"))
			 return;
		 
		synchronized (T_RuntimeManager.lockreceptNewMessage) 
		{
			MessageInfo msgInfo = T_RuntimeManager.movemendMessageParseJSONArray(json);
			
			T_RuntimeManager.msgQueue.add(msgInfo);
		}
		
	}	
	/**
	 * Starts an endless polling thread; each call starts another one. Once a second it moves
	 * everything from msgSetReadQueue into a local list under the lock, then reports that list
	 * outside the lock, so network calls never hold lockreceptSetReadMessage.
	 */
	public static void ServiceMsgSetReadThread() {
		 new Thread() {
		        	 @Override
				 public void run() {
				 	ArrayList<MessageInfo> tempMsgSetReadQueue=new ArrayList<MessageInfo>();
				 	while(true)
				 	{
				 		Log.e("MsgSetReadThread", "MsgSetReadThread");
				 		tempMsgSetReadQueue.clear();
				 		
				 		synchronized (T_RuntimeManager.lockreceptSetReadMessage) 
						{
							if(T_RuntimeManager.msgSetReadQueue.size()>0)
							{
								tempMsgSetReadQueue.addAll(T_RuntimeManager.msgSetReadQueue);
								T_RuntimeManager.msgSetReadQueue.clear();
							}
						}
				 		if(tempMsgSetReadQueue.size()<=0)
						{
				 			try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
				 			continue;
				 			
						}
				 		T_RuntimeManager.setMsgQueueRead(tempMsgSetReadQueue);//设置为已读
				 	}
				 }
		 }.start();
	}
	
	/**
	 * Starts an endless thread that empties msgQueue once a second. Stop and start messages update
	 * the app status and are broadcast at once. User messages are stored, trigger one alert, and
	 * go to a broadcast, a notification or the lock-screen activity depending on keyguard and
	 * foreground state. They are then queued to be marked read.
	 */
	public static void ServiceMsgProcessThread() {
		 new Thread() {
		        	 @Override
				 public void run() {
				 	
				 	ArrayList<MessageInfo> processQueue=new ArrayList<MessageInfo>();
					ArrayList<MessageInfo> usermsgQueue=new ArrayList<MessageInfo>();
					ArrayList<MessageInfo> controlmsgQueue=new ArrayList<MessageInfo>();
					// Reassigned each round from filterNodisturbMsg. When appInfo is null that
					// call returns usermsgQueue itself, so both names then refer to one list.
					ArrayList<MessageInfo> disturbFiltermsgQueue=new ArrayList<MessageInfo>();
				 	while(true)
				 	{
				 		processQueue.clear();
				 		usermsgQueue.clear();
				 		
				 		synchronized (T_RuntimeManager.lockreceptNewMessage) 
						{
							if(T_RuntimeManager.msgQueue.size()>0)
							{
								// The shared queue is copied and cleared in one locked step, so
								// receptNewMessage can keep adding while this batch is handled.
								processQueue.addAll(T_RuntimeManager.msgQueue);
								T_RuntimeManager.msgQueue.clear();
							}
						}
				 		
						int length=processQueue.size();
						
						if(length<=0)
						{
							Log.e("ServiceMsgProcessThread", "ServiceMsgProcessThread no msg get");
							
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							continue;
						}
						
						for(int j=0;j<length;j++)
						{
							MessageInfo msgInfo=processQueue.get(j);
							if(msgInfo==null)
								continue;
							
							switch (msgInfo.msgtype)
							{
								case mymessage.STOP_MESSAGE://应用停止
								{
									// Only the matching app's in-memory status changes. The
									// database update and the broadcast below run even when no app
									// matches.
									for(int i=0;i<T_RuntimeManager.appInfo.size();i++)
									{
										if(Integer.parseInt(T_RuntimeManager.appInfo.get(i).appid)!=msgInfo.appid)
										{
											continue;
										}
										else
										{
											if(T_RuntimeManager.appInfo.get(i).runstatus.equals("0")==false)
											{
												T_RuntimeManager.appInfo.get(i).runstatus="0";
											}
											break;
										}
									}//修改内存中应用状态
									
									T_OperateDatabase.updateAppStatusAndPort(msgInfo.appid, "0", "0");//修改数据库中应用状态
									// Each broadcast carries a single control message. The bundle
									// gets a copy, so clearing controlmsgQueue for the next
									// message cannot change a list already handed over.
									controlmsgQueue.clear();
									controlmsgQueue.add(msgInfo);
									
									Intent intent = new Intent();
									intent.setAction("BBYBroadcastReceiver_Action");
									Bundle bundle = new Bundle();
									bundle.putSerializable("BBY_BORADCOST_MSG",new ArrayList<MessageInfo>(controlmsgQueue));
									intent.putExtras(bundle); 
									MyApplication.getInstance().sendBroadcast(intent);
									break;
								}
								case mymessage.TEXT_MESSAGE://文本
								case mymessage.PICTURE_MESSAGE://图片
								case mymessage.ERROR_MESSAGE:
								case mymessage.CONFIG_MESSAGE:
								{
									usermsgQueue.add(msgInfo);
									break;
								}
								case mymessage.START_MESSAGE://应用运行
								{
									for(int i=0;i<T_RuntimeManager.appInfo.size();i++)
									{
										if(Integer.parseInt(T_RuntimeManager.appInfo.get(i).appid)!=msgInfo.appid)
										{
											continue;
										}
										else
										{
											if(T_RuntimeManager.appInfo.get(i).runstatus.equals("1")==false)
											{
												T_RuntimeManager.appInfo.get(i).runstatus="1";
											}
											break;
										}
									}
									// For a start message, the message text is stored as the port.
									// The sound and vibration alert fires here for the start
									// itself, separate from the alert for user messages later in
									// the round.
									T_OperateDatabase.updateAppStatusAndPort(msgInfo.appid, "1", msgInfo.message);//修改数据库中应用状态
									NewMsgNotify();
									controlmsgQueue.clear();
									controlmsgQueue.add(msgInfo);
									
									Intent intent = new Intent();
									intent.setAction("BBYBroadcastReceiver_Action");
									Bundle bundle = new Bundle();
									bundle.putSerializable("BBY_BORADCOST_MSG",new ArrayList<MessageInfo>(controlmsgQueue));
									intent.putExtras(bundle); 
									MyApplication.getInstance().sendBroadcast(intent);
									break;
								}
								case mymessage.VOICE_MESSAGE://语音合成
								{
									// 设置参数
									mTts.stopSpeaking();
									setParam();
							    	int code = mTts.startSpeaking(msgInfo.message, mTtsListener);
									if (code != 0&&code!=21001) {
											Log.e("播报出错","语音合成失败,错误码: " + code);
									}
									usermsgQueue.add(msgInfo);
									break;
								}
							default:
								break;
							}
							
							
						}
						
						int msglength=usermsgQueue.size();
						
						if(msglength>0)
						{
							// Every user message is stored, muted ones included. Only the filtered
							// list decides whether the alert plays and what is notified.
							disturbFiltermsgQueue=filterNodisturbMsg(usermsgQueue);
							T_OperateDatabase.insertMessageToDatabase(usermsgQueue);//存储数据库
							if(disturbFiltermsgQueue.size()>0)
								NewMsgNotify();//震动，声音提示
						}
						else 
							disturbFiltermsgQueue.clear();
						
						KeyguardManager mKeyguardManager = (KeyguardManager) MyApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
						// True while the keyguard is up; the lock-screen branch then takes the
						// place of the notification and the broadcast.
						boolean flag = mKeyguardManager.inKeyguardRestrictedInputMode();

						// When unlocked: if the process runs in the foreground, all user messages
						// go out as one broadcast, muted ones included. If it runs in the
						// background or is not found, only unmuted messages become notifications.
						if (!flag) {
							if(T_RuntimeManager.isProcessRunning(MyApplication.getInstance(), T_RuntimeManager.Process_Name)){
								if(T_RuntimeManager.isBackground(MyApplication.getInstance()))
								{
									if(disturbFiltermsgQueue.size()>0)
										T_RuntimeManager.bby_Notification(disturbFiltermsgQueue);//通知栏提示
								}
								else
								{
									//发送广播
									Intent intent = new Intent();
									intent.setAction("BBYBroadcastReceiver_Action");
									Bundle bundle = new Bundle();
									bundle.putSerializable("BBY_BORADCOST_MSG",new ArrayList<MessageInfo>(usermsgQueue));
									intent.putExtras(bundle); 
									MyApplication.getInstance().sendBroadcast(intent);
								}
								
							}else{
								if(disturbFiltermsgQueue.size()>0)
									T_RuntimeManager.bby_Notification(disturbFiltermsgQueue);//通知栏提示
							}
						}else {//检查锁屏
							if(disturbFiltermsgQueue.size()>0){
								if(lockMsg == null)
									lockMsg = new ArrayList<MessageInfo>();
								
								// Both branches merge the same way: an incoming message replaces
								// its app's entry and moves to the front, or is inserted at the
								// front if the app has none. Starting from [A1], incoming [B1, A2]
								// gives [B1, A1] and then [A2, B1].
								if(lockMsg.size()==0)
								{
									for(int j1=0;j1<disturbFiltermsgQueue.size();j1++)
									{
										MessageInfo tempusermsg=disturbFiltermsgQueue.get(j1);
										boolean isAdd=true;
										for(int i=0;i<lockMsg.size();i++)
										{
											MessageInfo lockmsg=lockMsg.get(i);
											if(lockmsg.appid==tempusermsg.appid)
											{
												lockMsg.remove(i);
												lockMsg.add(0, tempusermsg);
												isAdd=false;
												break;
												
											}
											
										}
										if(isAdd)
											lockMsg.add(0, tempusermsg);
									}
								}
								else
								{
									for(int j1=0;j1<disturbFiltermsgQueue.size();j1++)
									{
										MessageInfo tempusermsg=disturbFiltermsgQueue.get(j1);
										boolean isAdd=true;
										for(int i=0;i<lockMsg.size();i++)
										{
											MessageInfo lockmsg=lockMsg.get(i);
											if(lockmsg.appid==tempusermsg.appid)
											{
												lockMsg.remove(i);
												lockMsg.add(0, tempusermsg);
												isAdd=false;
												break;
											}
										}
										if(isAdd)
											lockMsg.add(0, tempusermsg);
										
									}
									Log.e("lockMsg", "lockMsg sizeof"+lockMsg.size());
								}
								
								// lockMsg is not cleared in this method, so each locked round
								// reopens the activity with everything gathered so far.
								if(lockMsg.size() > 0)
								{
									Intent mIntent = new Intent(MyApplication.getInstance(),ActivityLockScreenMsg.class);
									mIntent.putExtra("LOCKMSG",lockMsg);
									mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									MyApplication.getInstance().startActivity(mIntent);	
								}
								
								
							}
						}
						
						// Rounds without user messages skip the read queue. Otherwise the whole
						// batch, muted messages included, goes to the set-read thread.
						if(usermsgQueue.size()<=0)
						{
							Log.e("getusermsg","usermsgQueue.size() continue");
							continue;
						}
						else
						{
							//交给设置已读线程处理
							synchronized (T_RuntimeManager.lockreceptSetReadMessage) 
							{
								T_RuntimeManager.msgSetReadQueue.addAll(usermsgQueue);
							}
							
						}
				 	}
				 }
		 }.start();
	}

	
	/**
	判断当前应用是否在后台*/
	public static boolean isBackground(Context context) {
		// Checks only the top activity of the most recent task: the app's own package there means
		// foreground. getRunningTasks must return at least one task, or get(0) throws.
		ActivityManager am=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn=am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName=cn.getPackageName();
		if(!TextUtils.isEmpty(currentPackageName)&&currentPackageName.equals(MyApplication.getInstance().getPackageName()))
		{
		Log.i("前台", currentPackageName);  
		return false;
		}
		else
		 Log.i("后台", currentPackageName); 
		 
		return true;
		 
	} 
	/**
	 * 到达本地处理消息
	 */
	public static void localProcessMsg(ArrayList<MessageInfo> processQueue){
		 	// Sorts messages the way the processing thread does, but only sends Handler messages
		 	// to whichever screen is on top. It stores nothing and shows no notification.
		 	int length=processQueue.size();
			if(length<=0)
			{
				return;
			}
			{
				
				ArrayList<MessageInfo> usermsgQueue=new ArrayList<MessageInfo>();
				
				for(int j=0;j<length;j++)
				{
					MessageInfo msgInfo=processQueue.get(j);
					if(msgInfo==null)
						continue;
					
					switch (msgInfo.msgtype)
					{
						case mymessage.STOP_MESSAGE://应用停止
						{
							for(int i=0;i<appInfo.size();i++)
							{
									if(Integer.parseInt(appInfo.get(i).appid)!=msgInfo.appid)
								{
									continue;
								}
								else
								{
									// Only the first matching screen is told: ActivityMyApp if it
									// is on top, otherwise ActivityRunningApp if it is on top,
									// otherwise the right-hand config screen if it exists.
									if(ActivityMyApp.myInstance!= null&&ActivityMyApp.isTopActivity)
									{
										Message message = new Message();
										message.what = mymessage.MYAPP_REFRESHSTATESTOP;
										message.arg1 = msgInfo.appid;
										ActivityMyApp.myInstance.handler.sendMessage(message);
										break;
									}
									
									if(ActivityRunningApp.runInstance!=null&&ActivityRunningApp.runInstance.isTopActivity)
									{
										ActivityRunningApp.runInstance.handler.sendEmptyMessage(mymessage.RUNNINGAPP_REFRESHSTATE);
										break;
									}
									if(ActivityRunningAppRightConfig.araInstance != null){
										ActivityRunningAppRightConfig.araInstance.handler.sendEmptyMessage(mymessage.NOTICE_APPMANAGER_STATE);
									}
									break;
								}
							}
							
							break;
						}
						// Voice messages are treated as plain user messages here; no speech is
						// produced.
						case mymessage.PICTURE_MESSAGE://图片
						case mymessage.ERROR_MESSAGE:
						case mymessage.VOICE_MESSAGE://语音合成
						case mymessage.TEXT_MESSAGE://文本
						case mymessage.CONFIG_MESSAGE:
						{
							usermsgQueue.add(msgInfo);
							break;
						}
						case mymessage.START_MESSAGE://应用运行
						{
							for(int i=0;i<appInfo.size();i++)
							{
								if(Integer.parseInt(appInfo.get(i).appid)!=msgInfo.appid)
								{
									continue;
								}
								else
								{
									if(ActivityMyApp.myInstance!= null&&ActivityMyApp.isTopActivity)
									{
										Message message = new Message();
										message.what = mymessage.MYAPP_NOTIFYDATACHANGE;
										message.arg1 = msgInfo.appid;
										
										ActivityMyApp.myInstance.handler.sendMessage(message);
										break;
									}
									
									if(ActivityRunningApp.runInstance!=null&&ActivityRunningApp.runInstance.isTopActivity)
									{
										ActivityRunningApp.runInstance.handler.sendEmptyMessage(mymessage.RUNNINGAPP_REFRESHSTATE);
										break;
									}
									if(ActivityRunningAppRightConfig.araInstance != null){
										ActivityRunningAppRightConfig.araInstance.handler.sendEmptyMessage(mymessage.NOTICE_APPMANAGER_STATE);
									}
									break;
								}
							}
							
							break;
						}
					default:
						break;
					}
					
					
				}
				
				// ActivityMyApp gets one refresh when it is on top. Otherwise ActivityRunningApp
				// receives only the messages for its selected app, each inserted at index 0, so
				// [m1, m2] arrives as [m2, m1].
				if(usermsgQueue.size()>0)
				{
					if(ActivityMyApp.myInstance!= null&&ActivityMyApp.isTopActivity)
					{
						ActivityMyApp.myInstance.handler.sendEmptyMessage(mymessage.MYAPP_NOTIFYDATACHANGE);
						return;
					}
						
					if(ActivityRunningApp.runInstance!=null&&ActivityRunningApp.runInstance.isTopActivity)
					{
						boolean needNofity=false;
						ArrayList<MessageInfo> currentMsgQueue=new ArrayList<MessageInfo>();
						for(int j1=0;j1<usermsgQueue.size();j1++)
						{
							MessageInfo tempMsg=usermsgQueue.get(j1);
							if(ActivityRunningApp.runInstance.selectappid==tempMsg.appid)
							{
								currentMsgQueue.add(0, tempMsg);
								needNofity=true;
							}
						}
						
						if(needNofity)
						{
							Message message = new Message();
							message.what = mymessage.RUNAPP_GETNEWMESSAGE;
							message.obj = currentMsgQueue;
							ActivityRunningApp.runInstance.handler.sendMessage(message);
						}
						
					}
				}
				
			}
	}
	
	/***
	 * 判断是否需要初始化全局变量
	 * **/
	public static void checkGlobalData(){
		
		// Fills only fields that are still null. Without a service connection, it restores the
		// user from the uid saved in preferences, calling commoninitial before the database read.
		// With a connection, it asks the service, and a RemoteException leaves that field null.
		if(T_Protocol.serviceInterface==null)
		{
			SharedPreferences sharedPreferences=MyApplication.getInstance().getSharedPreferences("BBY_GLOBAL_INFO",Context.MODE_MULTI_PROCESS);
			if(userInfo==null)
			{
				int uid=sharedPreferences.getInt("uid", 0);
				if(uid>0)
				{
					commoninitial(uid);
					userInfo= T_OperateDatabase.selectUserInfoFromDatabase(uid+"");
				}
			}
			
			if(appInfo==null)
			{
				appInfo= T_OperateDatabase.selectMyAppInfoFromDatabase();
			}
		}else
		{
			if(userInfo==null)
			{
				try {
					userInfo=T_Protocol.serviceInterface.getLocalUserInfo();
					Log.e("ActivityRunningApp", "ActivityRunningApp get userInfo from service ="+userInfo);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				if(userInfo!=null)
					commoninitial(Integer.parseInt(userInfo.userID));
			}
			
			if(appInfo==null)
			{
				try {
					appInfo=(ArrayList<MyAppInfo>) T_Protocol.serviceInterface.getLocalMyAppInfo();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/****
	 * 实时更新全局变量
	 * **/
	public static void updateGlobalData(){
		
		// Unlike checkGlobalData, this refreshes fields that are already set. commoninitial runs
		// only when no user is loaded or the user id differs, and a null result from either source
		// keeps the old value.
		SharedPreferences sharedPreferences=MyApplication.getInstance().getSharedPreferences("BBY_GLOBAL_INFO",Context.MODE_MULTI_PROCESS);
		if(T_Protocol.serviceInterface==null)
		{
			
				int uid=sharedPreferences.getInt("uid", 0);
				if(uid>0)
				{
					if(T_RuntimeManager.userInfo!=null)
					{
						if(Integer.parseInt(T_RuntimeManager.userInfo.userID)!=uid)
							commoninitial(uid);
					}else{
						commoninitial(uid);
					}
					
					UserInfo tempuserInfo= T_OperateDatabase.selectUserInfoFromDatabase(uid+"");
					if(tempuserInfo!=null)
					{
						userInfo=tempuserInfo;
					}
					
				}

				ArrayList<MyAppInfo> tempappinfo= T_OperateDatabase.selectMyAppInfoFromDatabase();
				if(tempappinfo!=null)
				{
					appInfo=tempappinfo;
				}
			
			
		}else
		{
			UserInfo tempuserInfo=null;
			try {
				tempuserInfo=T_Protocol.serviceInterface.getLocalUserInfo();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if(tempuserInfo!=null)
			{
				if(userInfo!=null)
				{
					if(!T_RuntimeManager.userInfo.userID.equals(tempuserInfo.userID))
						commoninitial(Integer.parseInt(tempuserInfo.userID));
				}else{
					commoninitial(Integer.parseInt(tempuserInfo.userID));
				}
				
				userInfo=tempuserInfo;
			}
			
			ArrayList<MyAppInfo> tempappinfo=null;
			try {
				tempappinfo=(ArrayList<MyAppInfo>) T_Protocol.serviceInterface.getLocalMyAppInfo();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if(tempappinfo!=null)
			{
				appInfo=tempappinfo;
			}
		}
		
	}

	/**
	 * Adds one to the unread count of the first app with this id and sets its preview, using a
	 * placeholder label for picture and config messages. An unknown id or a null list changes
	 * nothing.
	 */
	public static void setAppInfoNewCountAndLastMsg(int appid,int msgtype,String msg)
	{
		if(appInfo!=null)
		{
			int length=appInfo.size();
			for(int i=0;i<length;i++)
			{
				MyAppInfo appinfo=appInfo.get(i);
				if(Integer.parseInt(appinfo.appid)==appid)
				{
					appinfo.newMsgCount=appinfo.newMsgCount+1;
					
					if(msgtype==mymessage.PICTURE_MESSAGE)
					{
						appinfo.lastMsg="[图片]";
					}
					else if(msgtype==mymessage.CONFIG_MESSAGE)
					{
						appinfo.lastMsg="[配置]";
					}
					else
					{
						appinfo.lastMsg= msg;
					}
					break;
				}
			}
		}
	}
	
	/**
	 * filename names an asset. The method is synchronized, so two alerts cannot reset the shared
	 * player at the same time; a sound still playing is stopped and replaced. A missing asset
	 * returns without sound.
	 */
	public static synchronized void playMP3(String filename){
		if(player == null)
			return;
		
		if(player.isPlaying()){
			player.stop();
		}
		player.reset();
		AssetManager asm = MyApplication.getInstance().getResources().getAssets();
		try {
			AssetFileDescriptor afd = asm.openFd(filename);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),afd.getLength());
			afd.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		
		try {
			player.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
		player.start();
	}

	/**
	 * Filled by domParseXml, one list per dict element of the asset.
	 */
	public static ArrayList<ArrayList<String>> country;
	public static ArrayList<String> provcitys;
	/**
	 * getElementsByTagName searches every depth, so nested dict elements get lists of their own.
	 * Each dict's string children, then the strings inside its array children, go into one list in
	 * document order: <string>P</string><array><string>C1</string><string>C2</string></array>
	 * gives [P, C1, C2]. Elements with other names are skipped.
	 */
	public static void domParseXml(Context context) throws ParserConfigurationException,
	SAXException, IOException {

		DocumentBuilderFactory builderFactory = DocumentBuilderFactory
		.newInstance();

		DocumentBuilder dBuilder = builderFactory.newDocumentBuilder();
		InputStream inputStream = context.getAssets()
		.open("ProvincesAndCities.plist");

		Document document = dBuilder.parse(inputStream);
		inputStream.close();
		NodeList personsNode = document.getDocumentElement()
		.getElementsByTagName("dict");
		country = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < personsNode.getLength(); i++) {
			provcitys = new ArrayList<String>();
			Element personElement = (Element) personsNode.item(i);

			NodeList childsNode = personElement.getChildNodes();
			for (int j = 0; j < childsNode.getLength(); j++) {
				if (childsNode.item(j).getNodeType() == Node.ELEMENT_NODE) {
					Element childElement = (Element) childsNode.item(j);

					if (childElement.getNodeName().equals("string")) { 
						Log.e("person", childElement.getFirstChild()
								.getNodeValue());
						provcitys.add(childElement.getFirstChild()
								.getNodeValue());
						
					}

					if (childElement.getNodeName().equals("array")) 
					{ 
						Element personElement1 = (Element) childsNode.item(j);

						NodeList childsNode1 = personElement1.getChildNodes();
						for (int m = 0; m < childsNode1.getLength(); m++) 
						{
							if (childsNode1.item(m).getNodeType() == Node.ELEMENT_NODE) {
							Element childElement1 = (Element) childsNode1
									.item(m);

							if (childElement1.getNodeName().equals("string")) {
								Log.e("person11", childElement1.getFirstChild()
										.getNodeValue());
								provcitys.add(childElement1.getFirstChild()
										.getNodeValue());
								
							}

							}

						}

					}

				}

			}
			country.add(provcitys);

		}

	
	}
	/**
	 * Maps the two switches to one of four codes: neither gives NOTICE_NO_VOICE_AND_NO_VIBRATE,
	 * vibration only gives NOTICE_VIBRATE_NO_VOICE, voice only gives NOTICE_VOICE_NO_VIBRATE, and
	 * both give NOTICE_VOICE_AND_VIBRATE.
	 */
	public static void getNewMsgNotify(boolean voiceNotify,boolean vibrateNotify){
		
		Log.e("voiceNotify", voiceNotify+"-");
		Log.e("vibrateNotify", vibrateNotify+"-");
		
		if(!voiceNotify)
		{
			if(!vibrateNotify)
			{
				newmsg_notify=mymessage.NOTICE_NO_VOICE_AND_NO_VIBRATE;//仅显示
			}else
			{
				newmsg_notify=mymessage.NOTICE_VIBRATE_NO_VOICE;//显示并震动
			}
		}else
		{
			if(!vibrateNotify)
			{
				newmsg_notify=mymessage.NOTICE_VOICE_NO_VIBRATE;//显示并提示音
			}else
			{
				newmsg_notify=mymessage.NOTICE_VOICE_AND_VIBRATE;//显示并震动和提示音
			}
		}
	}
	
	
	/**
	 * Uses the profile flags rather than newmsg_notify. Sound plays the success.mp3 asset and
	 * vibration lasts 1000 ms.
	 */
	public static void NewMsgNotify(){
		
			if(voice_notify)
			{
				T_RuntimeManager.playMP3("success.mp3");
			}
			
			if(vibrate_notify)
			{
				T_RuntimeManager.TVibrator(1000);
			}
		
	}
	
	/**
	 * time is given in milliseconds.
	 */
	public static void TVibrator(int time){
		Vibrator vibrator_=(Vibrator)MyApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator_.vibrate(time);
	}

	/**
	 * Runs the paged fetch on a new thread, up to three attempts 500 ms apart, stopping at the
	 * first attempt that reports success.
	 */
	public static void getUnReadMsg()
	{
		new Thread() {
			public void run() {
				for(int i=0;i<3;i++)
				{
					boolean result=getUnReadMsgInsertDatabase();
				
					if(result)
					{
						break;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				

			}
		}.start();
	}
	
	/**
	 * Joins message ids with commas and sends them in batches, sending a batch before the next id
	 * would push it past 1024 characters. A single message is sent after the loop, so [5] sends
	 * "5". Returns false only for null or empty input; the send results are not checked.
	 */
	public static boolean setMsgQueueRead(ArrayList<MessageInfo> unReadMsg)
	{
		boolean result=false;
		int i;
		
		if(unReadMsg==null||unReadMsg.size()==0)
			return result;
			
		String msgidBuffer="";
	
		for( i=0;i<unReadMsg.size();i++)
		{
			if(i==0)
			{
				msgidBuffer=msgidBuffer+unReadMsg.get(i).msgid;
			}else
			{
				if(msgidBuffer.equals(""))
					msgidBuffer=msgidBuffer+unReadMsg.get(i).msgid;
				else
					msgidBuffer=msgidBuffer+","+unReadMsg.get(i).msgid;
				
				if(unReadMsg.size()>i+1)	
				{
					String testlengthbuffer=msgidBuffer+","+unReadMsg.get(i+1).msgid;
					
					if(testlengthbuffer.length()>1024)
					{	
						T_Protocol.setMsgReaded(msgidBuffer);
						msgidBuffer="";
					}
							
				}
				else
				{
					String testlengthbuffer=msgidBuffer+","+unReadMsg.get(i).msgid;
					
					if(testlengthbuffer.length()>1024)
					{
						T_Protocol.setMsgReaded(msgidBuffer);
						T_Protocol.setMsgReaded(unReadMsg.get(i).msgid+"");
					}else
					{
						T_Protocol.setMsgReaded(msgidBuffer+","+unReadMsg.get(i).msgid);
					}
						
				}
				
			}
		}
		T_Protocol.setMsgReaded(msgidBuffer);
		
		result=true;
		return result;
	}
	
	/**
	 * Repeats the same request until a reply starts with Err: (false), equals [] (true), fails to
	 * parse (true) or holds fewer than 100 messages (true). Each page is stored in the database
	 * before its ids are marked read, so a failed mark-read returns false with that page already
	 * stored.
	 */
	public static boolean getUnReadMsgInsertDatabase()
	{
		boolean result=false;
		 
		while(true)
		{
			ArrayList<MessageInfo> unReadMsg=new ArrayList<MessageInfo>();
			String jsonslave=T_Protocol.getUnReadMsg(0);
			 if(jsonslave.startsWith("Err:"))
			 {
				 result=false;
				 break;
			 }
			 if(jsonslave.equals("[]"))
			 {
				 result=true;
				 break;
			 }
			 
			unReadMsg=messageParseJSONArray(jsonslave);
			
			if(unReadMsg!=null)
			{
				
				//存储数据库
				T_OperateDatabase.insertMessageToDatabase(unReadMsg);
				
				
				int i;
				String msgidBuffer="";
				for( i=0;i<unReadMsg.size();i++)
				{
						if(msgidBuffer.equals(""))
							msgidBuffer=msgidBuffer+unReadMsg.get(i).msgid;
						else
							msgidBuffer=msgidBuffer+","+unReadMsg.get(i).msgid;
					
					if(unReadMsg.size()>i+1)	
					{
						// Ids are sent in batches: when adding the next id would pass 1024
						// characters, the current list is sent and a new one begins. A failed send
						// returns false at once.
						String testlengthbuffer=msgidBuffer+","+unReadMsg.get(i+1).msgid;
						
						if(testlengthbuffer.length()>1024)
						{
							int setReadStatue=T_Protocol.setMsgReaded(msgidBuffer);
								if(setReadStatue!=mymessage.PROTOCOL_SUCCESS)
								{
									return false;
								}
						
							msgidBuffer="";
						}
								
					}
				}
				int setReadStatue=T_Protocol.setMsgReaded(msgidBuffer);
					if(setReadStatue!=mymessage.PROTOCOL_SUCCESS)
					{
						result=false;
						break;	
					}
			}
			
			if(unReadMsg!=null)
			{
				if(unReadMsg.size()>0)
				{
					// Counts and previews are recomputed from the database and the page is
					// broadcast before deciding whether another page is needed.
					refreshMyAppInfoLastMsgAndNewCount();
					Intent intent = new Intent();
					intent.setAction("BBYBroadcastReceiver_Action");
					Bundle bundle = new Bundle();
					bundle.putSerializable("BBY_BORADCOST_MSG",unReadMsg );
					intent.putExtras(bundle); 
					MyApplication.getInstance().sendBroadcast(intent);
				}
				else
				{
					result=true;
					break;
				}
			}
			
			if(unReadMsg==null)
			{
				result=true;
				break;
			}else
			{
				// A page of fewer than 100 messages is treated as the last one; a full page loops
				// again after a 500 ms pause.
				if(unReadMsg.size()<100)
				{
					result=true;
					break;
				}
			}
		
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Recounts unread messages for every app from the database. A preview is replaced only where
	 * the database has one for that app. Nothing changes when appInfo or the preview map is null.
	 */
	public static void refreshMyAppInfoLastMsgAndNewCount()
	{
		if(appInfo!=null)
		{
			Map<Integer, String> lastMsgMap= T_OperateDatabase.selectLastMsgFromDatabase();
			if(lastMsgMap!=null)
			{
				String templastMsg="";
				int length=appInfo.size();
				for(int i=0;i<length;i++)
				{
					MyAppInfo appinfo=appInfo.get(i);
					appinfo.newMsgCount=T_OperateDatabase.selectNewMsgCount(Integer.parseInt(appinfo.appid));
					templastMsg=lastMsgMap.get(Integer.parseInt(appinfo.appid));
					if(templastMsg!=null)
				
				if(templastMsg!=appinfo.lastMsg)	
				{
					appinfo.lastMsg=templastMsg;
				}
				}
			}
		}
	}
	
	/**
	 * Returns true only when the stored status actually changed; it returns false when the app
	 * already had that status or no app matches. Any value other than START_MESSAGE counts as a
	 * stop. appInfo must not be null.
	 */
	public static boolean setMyAppInfoRunStatus(int appid,int startOrStop,String tcpport)
	{
		boolean result=false;
		if(startOrStop==mymessage.START_MESSAGE)
		{
			for(int i=0;i<appInfo.size();i++)
			{
				if(Integer.parseInt(appInfo.get(i).appid)==appid)
				{
					if(appInfo.get(i).runstatus.equals("1"))
					{
						return false;
					}else
					{
						appInfo.get(i).runstatus="1";
						return true;
					}
					
				}
			}
		}else
		{
			for(int i=0;i<appInfo.size();i++)
			{
				if(Integer.parseInt(appInfo.get(i).appid)==appid)
				{
					if(appInfo.get(i).runstatus.equals("0"))
					{
						return false;
					}else
					{
						appInfo.get(i).runstatus="0";
						return true;
					}
					
				}
			}
		}
	return result;
	}
	
	/**
	 * Resets the unread count of the first app with this id; other apps are untouched.
	 */
	public static void clearAppInfoMsgCount(int appid)
	{
		if(appInfo!=null)
		{
			int length=appInfo.size();
			for(int i=0;i<length;i++)
			{
				if(appid==Integer.parseInt(appInfo.get(i).appid))
				{
					appInfo.get(i).newMsgCount=0;
					break;
				}
			}
		}
		
	}
	

	/**
	 * Returns "" when appInfo is null or no app matches.
	 */
	public static  String getAppnameByID(int appid)
	{
		String appname="";
		if(appInfo!=null)
		{
			int length=appInfo.size();
			for(int i=0;i<length;i++)
			{
				if(appid==Integer.parseInt(appInfo.get(i).appid))
				{
					appname=appInfo.get(i).appname;
					break;
				}
			}
		}
		
		return appname;
	}

	/**
	 * Process name that the processing thread passes to isProcessRunning.
	 */
	public static String Process_Name = "com.jalviro.bby";

	/**
	 * True if any running process has exactly this name; the loop checks every entry.
	 */
	public static  boolean isProcessRunning(Context context, String processName) {
		boolean isRunning=false;
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
		for(ActivityManager.RunningAppProcessInfo info : lists){
			if(info.processName.equals(processName)){
				isRunning=true;
			}
		}
		
		return isRunning;
	}


	// One login at a time: the start's auto-login and ServiceNotify's own login can overlap, and a
	// login that ends after a later one would leave the library with the session that the later
	// one replaced.
	public static synchronized int ServiceLogin(String name,String pwd)
	{
		int ret=T_Protocol.userLogin(name, pwd);
		if(ret ==mymessage.PROTOCOL_SUCCESS)
		{
			// The order is cache setup, then profile, then app list, and each fetch is tried up to
			// three times 500 ms apart. The first failure decides the error code, and every
			// failure path ends in clearlogininfo.
			boolean result=T_RuntimeManager.commoninitial(T_Protocol.getCurrentUserID());
			if(result)
			{
				boolean getUserInfoOK=false,getMyAppInfoOK=false;
				for(int i=0;i<3;i++)//获取用户信息
				{
					if(T_RuntimeManager.getUserInfo())
					{
						getUserInfoOK=true;
						break;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if(getUserInfoOK)
				{
					for(int i=0;i<3;i++)//获取我的应用
					{
						if(T_RuntimeManager.getMyApp())
						{
							getMyAppInfoOK=true;
							break;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if(getMyAppInfoOK)
					{
						// Success skips clearlogininfo and starts the unread fetch on its own
						// thread, so this returns before any unread messages arrive.
						isServiceNotifyLoginOK=true;
							getUnReadMsg();//获取未读消息
							return mymessage.PROTOCOL_SUCCESS;
					}else
					{
						ret=mymessage.LOGINERR_GETMYAPPINFO;
					}
				}else
				{
					ret=mymessage.LOGINERR_GETUSERINFO;
				}
			}else
			{
				ret=mymessage.LOGINERR_COMMONINITIAL;
			}
		}
		
		T_Protocol.clearlogininfo();
		return ret;
	}
	
	
	/**
	 * Fetches the profile before commoninitial, the reverse of ServiceLogin. On success it saves
	 * the name, password, uid and reconnect=1 to preferences, which ServiceLogin does not do here.
	 */
	public static int ServiceloginBySMSvalidate(String userName,String authcode)
	{
		int ret=T_Protocol.loginBySMSvalidate(userName, authcode);
		if(ret ==mymessage.PROTOCOL_SUCCESS)
		{
			boolean getUserInfoOK=false,getMyAppInfoOK=false;
			for(int i=0;i<3;i++)//获取用户信息
			{
				if(T_RuntimeManager.getUserInfo())
				{
					getUserInfoOK=true;
					break;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(getUserInfoOK)
			{
				boolean result=T_RuntimeManager.commoninitial(T_Protocol.getCurrentUserID());
				if(result)
				{
					for(int i=0;i<3;i++)//获取我的应用
					{
						if(T_RuntimeManager.getMyApp())
						{
							getMyAppInfoOK=true;
							break;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if(getMyAppInfoOK)
					{
						isServiceNotifyLoginOK=true;
						
				        //--------保存用户信息----------
				        SharedPreferences sharedPreferences=MyApplication.getInstance().getSharedPreferences("BBY_GLOBAL_INFO",Context.MODE_MULTI_PROCESS);
				        SharedPreferences.Editor mEditor = sharedPreferences.edit();
				        mEditor.putString("name", userName);
						mEditor.putString("pwd", T_Protocol.getCurrentUserPwd());
						mEditor.putInt("uid", T_Protocol.getCurrentUserID());
						mEditor.putInt("reconnect", 1);
						mEditor.commit();
						
						getUnReadMsg();//获取未读消息
						return mymessage.PROTOCOL_SUCCESS;
					}
					else
                    {
                    	ret=mymessage.LOGINERR_GETMYAPPINFO;
                    }
				}else
				{
					ret=mymessage.LOGINERR_COMMONINITIAL;
				}
			}else
			{
				ret=mymessage.LOGINERR_GETUSERINFO;
			}
		}
		
		T_Protocol.clearlogininfo();
		
		return ret;
	}

	/**
	 * Callback that receives a loaded bitmap together with its url.
	 */
	public interface onImageLoaderListener {
		void onImageLoader(Bitmap bitmap, String url);
	}
	
}
