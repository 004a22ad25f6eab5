/*
 * Shows the signed-in user's app list with their avatar and name, and switches to an empty layout
 * or an offline banner when needed; tapping a row opens it, its edit control opens its settings,
 * and the add buttons open a web view. The data lives in the shared T_RuntimeManager.appInfo list.
 * Worker threads started from onResume, init and onRefresh fetch it through T_Protocol, store it
 * there, and post a message to handler. The handler runs on the main thread, copies the list into
 * localappInfo, and then rebuilds or refreshes the adapter. Other code can post online, offline
 * and list-change messages to the same handler through the static myInstance, and can read
 * isTopActivity.
 */
package com.jalviro.bby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.jalviro.bby.AdapterMyAppList.onEditClickListener;
import com.jalviro.bby.AdapterMyAppList.onItemClickListener;
import com.jalviro.bby.XListView.IXListViewListener;

import java.io.File;
import java.util.ArrayList;

public class ActivityMyApp extends ByyBaseActivity implements OnClickListener,IXListViewListener, OnScrollListener{
	
	private final int MYAPP_LAYOUT = 0;
	private Context context;
	
	/**
	 * The adapter's backing list. It is refilled from T_RuntimeManager.appInfo on the main thread
	 * before each notify or rebuild, and every adapter built here is given this list rather than
	 * the shared one.
	 */
	public ArrayList<MyAppInfo> localappInfo = new ArrayList<MyAppInfo>();
	private AdapterMyAppList adapterAppList;
	private XListView appList;
	private LinearLayout nullMyappLayout;
	private LinearLayout offLineLayout;
	private ImageButton addAppBtn;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so the public handler can only be reached through
	 * it while this screen exists.
	 */
	public static ActivityMyApp myInstance=null;
	
	private TextView userName;
	private RoundImageView userHeadImg;
	/**
	 * The first visible row and its pixel offset. onScrollStateChanged records them, and they are
	 * used to restore the scroll position after the adapter is replaced.
	 */
	private int scrollPos = 0;
	private int scrollTop = 0;
	
	private LinearLayout addLayout;
	
	public static boolean isTopActivity=false;//判断ACTIVITY是否在前台运行
	
	@Override
	protected void onResume() {
		super.onResume();
		isTopActivity=true;
		
		// A new ImageLoader is made on every resume. The listener shows the launcher icon while
		// loading and on error, then puts the loaded bitmap on userHeadImg.
		ImageLoader mImageLoader = new ImageLoader(MyApplication.mQueue, new BitmapCache());
		ImageListener listener = ImageLoader.getImageListener(userHeadImg,
				R.drawable.ic_launcher, R.drawable.ic_launcher);
		mImageLoader.get(T_RuntimeManager.userInfo.userAvatarurl, listener);//加载图片
		userName.setText(T_RuntimeManager.userInfo.userName);
		
		// Redraws the rows from the current localappInfo. The list is then refetched in the
		// background.
		if(adapterAppList != null && T_RuntimeManager.appInfo!=null)
			adapterAppList.notifyDataSetChanged();
		
		// The fetch in init blocks, so it runs on a worker thread; a successful result comes back
		// through handler as GETMYAPPINFO_SUCCESS.
		new Thread(){
			public void run() {
				init();
			};
		}.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isTopActivity=false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("MyApplication","MyApplication myapp onCreate();");
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_myapp);
		context = this;
		myInstance=this;
		MyApplication.getInstance().addActivity(this);
		
		userName = (TextView) findViewById(R.id.user_name);
		
		userHeadImg = (RoundImageView) findViewById(R.id.user_head_img);
		userHeadImg.setOnClickListener(this);
		
		nullMyappLayout = (LinearLayout) findViewById(R.id.null_myapp_layout);
		addAppBtn = (ImageButton) findViewById(R.id.add_app_btn);
		addAppBtn.setOnClickListener(this);
		
		offLineLayout = (LinearLayout) findViewById(R.id.off_line_layout);
		offLineLayout.setOnClickListener(this);
		
		appList = (XListView) findViewById(R.id.app_list);
		appList.setPullLoadEnable(true);
		appList.setXListViewListener(this,MYAPP_LAYOUT);
		appList.setOnScrollListener(this);
		// The footer is added before any setAdapter call, which older platform versions require
		// for footer views.
		View view=View.inflate(context,R.layout.myapplist_add_btn, null);
		addLayout=(LinearLayout) view.findViewById(R.id.add_app_btn_item);
		addLayout.setOnClickListener(this);
		appList.addFooterView(view);
		
		UpdateManager manager = new UpdateManager(context);
		manager.checkUpdate();
		
		// 清除缓存目录中的文件
		clearCacheFolder(context.getCacheDir(),System.currentTimeMillis());
		
		// T_RuntimeManager.appInfo must be non-null here. An empty list shows the empty layout
		// instead of the list; otherwise the adapter is built at once from the cached entries.
		if(T_RuntimeManager.appInfo.size() == 0){
			offLineLayout.setVisibility(View.GONE);
			nullMyappLayout.setVisibility(View.VISIBLE);
			appList.setVisibility(View.GONE);
		}
		else{
			nullMyappLayout.setVisibility(View.GONE);
			appList.setVisibility(View.VISIBLE);
			localappInfo.clear();
			localappInfo.addAll(T_RuntimeManager.appInfo);
			adapterAppList = new AdapterMyAppList(context, localappInfo);
			appList.setAdapter(adapterAppList);
			// On first creation scrollPos and scrollTop are both 0, so this shows the top of the
			// list.
			appList.setSelectionFromTop(scrollPos, scrollTop);
			adapterAppList.setOnItemClickListener(new  onItemClickListener() {
				@Override
				public void onItemClick(View v, int position) {
					Intent intent = new Intent();

					// The row is looked up by position in T_RuntimeManager.appInfo, not in
					// localappInfo.
					intent.putExtra("SELECTAPPID",T_RuntimeManager.appInfo.get(position).appid);
					intent.putExtra("SELECTAPPNAME",T_RuntimeManager.appInfo.get(position).appname);
					intent.setClass(context, ActivityRunningApp.class);
					startActivity(intent);
				}
			});
			
			adapterAppList.setOnEditClickListener(new onEditClickListener() {
				@Override
				public void onEditClick(View v, int position) {
					Intent intent = new Intent();
					intent.setClass(context, ActivityMyAppConfigure.class);
					// The configure screen receives the app id as an int; a non-numeric id throws
					// NumberFormatException here.
					intent.putExtra("APPIDDETAILS", Integer.parseInt(T_RuntimeManager.appInfo.get(position).appid));
					startActivity(intent);
				}
			});
		}
	}
	

	// 递归删除目录中最后修改时间早于给定时间的文件
	private int clearCacheFolder(File dir, long numDays) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				// listFiles returns null when the directory cannot be read. The resulting
				// exception is caught below, and the count gathered so far is returned.
				for (File child : dir.listFiles()) {
					// A subdirectory's contents are removed first, so the check below can delete
					// the subdirectory itself once it is empty, since File.delete fails on a
					// non-empty directory.
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}
					// Called with the current time, so any file last modified before the call
					// qualifies; for example, a file stamped one second earlier is deleted.
					if (child.lastModified() < numDays) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return deletedFiles;
	}
	
	/**
	 * Created during construction on the main thread, so it is bound to the main looper and every
	 * case below may touch views.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case mymessage.NOTICE_OFFLINE_MSG://离线
				offLineLayout.setVisibility(View.VISIBLE);
				break;
			case mymessage.NOTICE_ONLINE_MSG://恢复在线，重新取应用列表
				offLineLayout.setVisibility(View.GONE);
				// After reconnecting, the list is refetched off the main thread, which ends in
				// GETMYAPPINFO_SUCCESS.
				new Thread(){
					@Override
					public void run() {
						init();
					}
				}.start();
				break;
			case mymessage.STOP_REFRESH_APP://下拉刷新失败
				appList.stopRefresh();
				break;
			case mymessage.MYAPP_NOTIFYDATACHANGE://应用列表数据
				for(int i = 0; i < T_RuntimeManager.appInfo.size(); i++)
				{
					MyAppInfo temp = T_RuntimeManager.appInfo.get(i);
					Log.e("getusermsg","getusermsg id=" + temp.appid +"   count+" + temp.newMsgCount);
				}
				
				// If an adapter exists it is updated in place, which keeps the scroll position; an
				// adapter is created and attached only the first time.
				localappInfo.clear();
				localappInfo.addAll(T_RuntimeManager.appInfo);
				if(adapterAppList==null){//如果是第一次就申请下内存
					adapterAppList=new AdapterMyAppList(context, localappInfo);
					appList.setAdapter(adapterAppList);
				}
				else{
					adapterAppList.notifyDataSetChanged();
				}
				// The listeners are attached again on every update, even when the adapter is the
				// same instance.
				adapterAppList.setOnItemClickListener(new  onItemClickListener() {
					@Override
					public void onItemClick(View v, int position) {
						Intent intent = new Intent();

						intent.putExtra("SELECTAPPID",T_RuntimeManager.appInfo.get(position).appid);
						intent.putExtra("SELECTAPPNAME",T_RuntimeManager.appInfo.get(position).appname);
						intent.setClass(context, ActivityRunningApp.class);
						startActivity(intent);
					}
				});
				
				adapterAppList.setOnEditClickListener(new onEditClickListener() {
					@Override
					public void onEditClick(View v, int position) {
						Intent intent = new Intent();
						intent.setClass(context, ActivityMyAppConfigure.class);
						intent.putExtra("APPIDDETAILS", Integer.parseInt(T_RuntimeManager.appInfo.get(position).appid));
						startActivity(intent);
					}
				});
				
				break;
			case mymessage.GETMYAPPINFO_SUCCESS://重新加载应用列表
				
				offLineLayout.setVisibility(View.GONE);
				
				if(T_RuntimeManager.appInfo.size() == 0){
					offLineLayout.setVisibility(View.GONE);
					nullMyappLayout.setVisibility(View.VISIBLE);
					appList.setVisibility(View.GONE);
				}
				else{
					nullMyappLayout.setVisibility(View.GONE);
					appList.setVisibility(View.VISIBLE);
					
					localappInfo.clear();
					localappInfo.addAll(T_RuntimeManager.appInfo);
					
					// Setting a new adapter moves the list back to the top, so the saved position
					// is restored on the next line.
					adapterAppList = new AdapterMyAppList(context, localappInfo);
					appList.setAdapter(adapterAppList);
					// The offset is raised by 10dp converted to pixels and truncated. At density
					// 2.0, 10*2+0.5 = 20.5 becomes 20, so a row recorded at top -30 is placed at
					// -50.
					appList.setSelectionFromTop(scrollPos, scrollTop - (int)(10*context.getResources().getDisplayMetrics().density+0.5f));
					adapterAppList.setOnItemClickListener(new  onItemClickListener() {
						@Override
						public void onItemClick(View v, int position) {
							Intent intent = new Intent();
							intent.putExtra("SELECTAPPID",T_RuntimeManager.appInfo.get(position).appid);
							intent.putExtra("SELECTAPPNAME",T_RuntimeManager.appInfo.get(position).appname);
							intent.setClass(context, ActivityRunningApp.class);
							startActivity(intent);
						}
					});
					
					adapterAppList.setOnEditClickListener(new onEditClickListener() {
						@Override
						public void onEditClick(View v, int position) {
							Intent intent = new Intent();
							intent.setClass(context, ActivityMyAppConfigure.class);
							intent.putExtra("APPIDDETAILS", Integer.parseInt(T_RuntimeManager.appInfo.get(position).appid));
							startActivity(intent);
						}
					});
				}
				break;
			case mymessage.MYAPPREFRESH_SUCCESS://下拉刷新成功
				localappInfo.clear();
				localappInfo.addAll(T_RuntimeManager.appInfo);
				// A pull-to-refresh always builds a fresh adapter. Unlike GETMYAPPINFO_SUCCESS,
				// this case neither restores the scroll position nor switches to the empty layout
				// for an empty list.
				adapterAppList = new AdapterMyAppList(context, localappInfo);
				appList.setAdapter(adapterAppList);
				// Closes both the pull header and the footer spinner.
				onLoad();
				
				adapterAppList.setOnItemClickListener(new  onItemClickListener() {
					@Override
					public void onItemClick(View v, int position) {
						Intent intent = new Intent();
						intent.putExtra("SELECTAPPID",T_RuntimeManager.appInfo.get(position).appid);
						intent.putExtra("SELECTAPPNAME",T_RuntimeManager.appInfo.get(position).appname);
						intent.setClass(context, ActivityRunningApp.class);
						startActivity(intent);
					}
				});
				
				adapterAppList.setOnEditClickListener(new onEditClickListener() {
					@Override
					public void onEditClick(View v, int position) {
						Intent intent = new Intent();
						intent.setClass(context, ActivityMyAppConfigure.class);
						intent.putExtra("APPIDDETAILS", Integer.parseInt(T_RuntimeManager.appInfo.get(position).appid));
						startActivity(intent);
					}
				});
				
				break;
			case mymessage.MYAPP_REFRESHSTATESTOP://图标加载完成
				// An adapter must already exist here. This case does not recopy localappInfo, so
				// only the entries it already holds are redrawn.
				adapterAppList.notifyDataSetChanged();
				adapterAppList.setOnItemClickListener(new  onItemClickListener() {
					@Override
					public void onItemClick(View v, int position) {
						Intent intent = new Intent();
						intent.putExtra("SELECTAPPID",T_RuntimeManager.appInfo.get(position).appid);
						intent.putExtra("SELECTAPPNAME",T_RuntimeManager.appInfo.get(position).appname);
						intent.setClass(context, ActivityRunningApp.class);
						startActivity(intent);
					}
				});
				
				adapterAppList.setOnEditClickListener(new onEditClickListener() {
					@Override
					public void onEditClick(View v, int position) {
						Intent intent = new Intent();
						intent.setClass(context, ActivityMyAppConfigure.class);
						intent.putExtra("APPIDDETAILS",Integer.parseInt(T_RuntimeManager.appInfo.get(position).appid));
						startActivity(intent);
					}
				});
				
				break;
			default:
				break;
			}
		};
	};

	//取应用列表
	public void init(){
		// Blocking network call that must run on a worker thread. A null result means the fetch
		// failed, and the cached list and screen are left as they are.
		ArrayList<MyAppInfo> tempAppInfo = T_Protocol.ServiceGetMyAppInfo();
		if(tempAppInfo!=null){
			// The shared list is replaced rather than modified, so the views keep using
			// localappInfo until the handler copies the new list on the main thread.
			T_RuntimeManager.appInfo=tempAppInfo;
			handler.sendEmptyMessage(mymessage.GETMYAPPINFO_SUCCESS);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.user_head_img:
			Intent inte = new Intent();
			inte.setClass(context, ActivityPersonalCenter.class);
			startActivity(inte);
			break;
		case R.id.add_app_btn:
			Intent in = new Intent();
			in.setClass(context, ActivityWebView.class);
			startActivity(in);
			break;
		case R.id.add_app_btn_item:
			Intent inten = new Intent();
			inten.setClass(context, ActivityWebView.class);
			startActivity(inten);
			break;
		case R.id.off_line_layout:
			// Tapping the offline banner opens the system airplane mode settings.
			Intent intent = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Back finishes this screen directly and consumes the key.
			this.finish();
			return true;
		default:
			return super.onKeyDown( keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		myInstance=null;
		// Drops this activity from the application's activity registry that onCreate added it to.
		MyApplication.getInstance().removePointActivity(this);
	}
	
	@Override
	public void onRefresh() {
		new Thread(){
			@Override
			public void run() {
				ArrayList<MyAppInfo> tempAppInfo = T_Protocol.ServiceGetMyAppInfo();
				if(tempAppInfo!=null){
					T_RuntimeManager.appInfo=tempAppInfo;
					handler.sendEmptyMessage(mymessage.MYAPPREFRESH_SUCCESS);
				}
				else{
					// A failed fetch only hides the refresh header and keeps the old rows.
					handler.sendEmptyMessage(mymessage.STOP_REFRESH_APP);
				}
			}
		}.start();
	}

	@Override
	public void onLoadMore() {
		// Loading more has nothing to fetch, so the footer is closed at once.
		onLoad();
	}
	
	public void onLoad() {
		appList.stopRefresh();
		appList.stopLoadMore();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The first visible position is saved only once scrolling stops, but the top offset of the
		// first child is read on every state change. An empty list gives an offset of 0.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			scrollPos = appList.getFirstVisiblePosition();
		}
		View v = appList.getChildAt(0);
		scrollTop = (v == null) ? 0 : v.getTop();
	}
	
}
