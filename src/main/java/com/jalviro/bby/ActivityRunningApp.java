package com.jalviro.bby;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ActivityRunningApp extends ByyBaseActivity implements View.OnClickListener{
	
	private Context context;// 声明context变量
	public static ActivityRunningApp runInstance = null;// 声明静态Activity

	private ListView msgList;
	private boolean isLastRow = false;
	private ImageView msgNoticeIcon;
	private TextView msgNoticeText;
	private LinearLayout offLineLayout;
	private TextView runningAppName;
	private ImageButton backButton;
	private ImageButton appRunStopButton;
	private PowerImageView powerImageView;
	private MyAppInfo info;
	private MyAppInfo appInfo;
	private AdapterRunningMsgList listAdapter;
	private int msgcount = 1;
	private String selectAppId;
	public int selectappid = 0;//选定对像的ID
	private String selectAppName;
	private LinearLayout layoutAddMsg;
	private ProgressBar progressBar;
	ArrayList<MessageInfo> data = null;
	public boolean isTopActivity = false;
	
	private final int PageSizeMessage = 20;
	

	
	@Override
	protected void onPause() {
		super.onPause();
		isTopActivity = false;
		//清空未读消息和提醒
		T_OperateDatabase.clearNewMessage(context, selectappid);
		T_RuntimeManager.clearAppInfoMsgCount(selectappid);
		T_Protocol.clearNewMsgCount(selectappid);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isTopActivity = true;
		handler.sendEmptyMessage(mymessage.RUNAPP_GETNEWESTMESSAGE);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
	}

	/**
	 * @see android.app.Activity#onCreate(Bundle)//覆盖基类的该方法，执行自己的应用
	 */
	@Override//覆盖基类的该方法，执行自己的应用
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);//执行基类方法的调用
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题窗口
		setContentView(R.layout.activity_running_app);//放入镰显示内容
		context = this;//将context赋为本类的引用
		runInstance = this;//静态实例指向本类
		isTopActivity = true;
		MyApplication.getInstance().addActivity(this);//加入应用的Activity列表
		Intent intent = getIntent();//取得从上个界面传来的数值
		selectAppId = intent.getStringExtra("SELECTAPPID");
		selectAppName = intent.getStringExtra("SELECTAPPNAME");
		selectappid = Integer.parseInt(selectAppId);
		offLineLayout = (LinearLayout) findViewById(R.id.off_line_layout);
		offLineLayout.setOnClickListener(this);
		runningAppName = (TextView) findViewById(R.id.running_app_name);
		runningAppName.setText(selectAppName);//设置该应用的名称框
		msgNoticeIcon = (ImageView) findViewById(R.id.msg_notice_icon);
		msgNoticeIcon.setOnClickListener(this);
		msgNoticeText = (TextView) findViewById(R.id.msg_notice_text);
		backButton = (ImageButton) findViewById(R.id.running_app_back_btn);
		backButton.setOnClickListener(this);
		msgList = (ListView) findViewById(R.id.running_msg_list);
		msgList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {//滑动状态改变时调用
				if (layoutAddMsg.isShown()) {
				int firstItm = msgList.getFirstVisiblePosition();
				int lastMsgid = data.get(data.size() - 1).msgid;
				ArrayList<MessageInfo> pageData = T_OperateDatabase.selectPageMessageFromDatabase(context, Integer.parseInt(selectAppId), PageSizeMessage, lastMsgid);
				data.addAll(pageData);
				if (pageData.size() < PageSizeMessage) {
					layoutAddMsg.setVisibility(View.GONE);
				} else {
					layoutAddMsg.setVisibility(View.VISIBLE);
				}
				listAdapter.notifyDataSetChanged();
				msgList.setSelection((pageData.size() + firstItm));
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {//滚动条
					isLastRow = true;
					msgcount = 1;
					msgNoticeIcon.setVisibility(View.GONE);//未读消息提醒
					msgNoticeText.setVisibility(View.GONE);//未读消息提醒
				} else {
					isLastRow = false;
				}
			}
		});
		View view = View.inflate(context, R.layout.adapter_run_app_btn, null);
		this.appRunStopButton = (ImageButton) view.findViewById(R.id.start_stop_btn);
		this.appRunStopButton.setOnClickListener(this);
		this.powerImageView = (PowerImageView) view.findViewById(R.id.app_msg_running);
		msgList.addFooterView(view);
		layoutAddMsg = new LinearLayout(this);
		TextView loadName = new TextView(ActivityRunningApp.this);
		layoutAddMsg.setOrientation(LinearLayout.HORIZONTAL);
		progressBar=new ProgressBar(this);    
		progressBar.setPadding(0, 0, 15, 0);  
		LinearLayout.LayoutParams WClayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		layoutAddMsg.addView(progressBar, WClayoutParams);  
		TextView textView = new TextView(this);
		textView.setText("加载中...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layoutAddMsg.addView(textView, FFlayoutParams);
		layoutAddMsg.setGravity(Gravity.CENTER);
		LinearLayout loadingLayout = new LinearLayout(this);
		loadingLayout.addView(layoutAddMsg, WClayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		msgList.addHeaderView(loadingLayout);//将动画的布局添加成一个开头布局		
	}
	
	public Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {//Handler部分
			switch (msg.what) {
			case mymessage.RUNAPP_MAINBUTTON :
				for (int i = 0; i < T_RuntimeManager.appInfo.size(); i++) {
					if (T_RuntimeManager.appInfo.get(i).appid.equals(selectAppId)) {
						info = T_RuntimeManager.appInfo.get(i);
					}
				}
				new Thread() {
					public void run() {
						int ret = T_Protocol.ServiceMainButton(Integer.parseInt(selectAppId), "");
						if (ret != mymessage.PROTOCOL_SUCCESS) {
							Message m = Message.obtain();
							m.what = mymessage.EXE_MAINBUTTON_FAILED;
							m.arg1 = ret;
							handler.sendMessage(m);
						}
					};
				}.start();
				break;
			case mymessage.EXE_MAINBUTTON_FAILED :
				if (! T_Protocol.isNetWork()) {
					offLineLayout.setVisibility(View.VISIBLE);
				} else {
					offLineLayout.setVisibility(View.GONE);
				}
				Toast.makeText(context, T_Protocol.transErrorMsg(msg.arg1), Toast.LENGTH_SHORT).show();
				break;
				
			case mymessage.RUNAPP_GETNEWESTMESSAGE:
				appRunStatus();
				if (listAdapter == null) {
					data = T_OperateDatabase.selectFirstPageMessageFromDatabase(context, Integer.parseInt(selectAppId), PageSizeMessage);
					if (data == null) {
						data = new ArrayList<MessageInfo>();
					}
					if (data.size() < PageSizeMessage) {
						layoutAddMsg.setVisibility(View.GONE);
					} else {
						layoutAddMsg.setVisibility(View.VISIBLE);
					}
					listAdapter = new AdapterRunningMsgList(context, data, selectAppId, handler);
					msgList.setAdapter(listAdapter);
					msgList.smoothScrollToPosition(msgList.getCount() - 1);
				} else {
					if(data != null) {
						data.clear();
					}
					ArrayList<MessageInfo> msgAll = T_OperateDatabase.selectFirstPageMessageFromDatabase(context, Integer.parseInt(selectAppId), PageSizeMessage);
					data.addAll(msgAll);
					if (data.size() < PageSizeMessage) {
						layoutAddMsg.setVisibility(View.GONE);
					} else {
						layoutAddMsg.setVisibility(View.VISIBLE);
					}
					listAdapter.notifyDataSetChanged();
				}
				
				break;

			case mymessage.RUNAPP_GETNEWMESSAGE :
				@SuppressWarnings("unchecked")
				ArrayList<MessageInfo> currentMsgQueue = (ArrayList<MessageInfo>) msg.obj;
				if (data == null) {
					data = new ArrayList<MessageInfo>();
					data.addAll(0, currentMsgQueue);
				} else {
					data.addAll(0, currentMsgQueue);
				}
				if (listAdapter == null) {
					listAdapter = new AdapterRunningMsgList(context, data, selectAppId, handler);
					msgList.setAdapter(listAdapter);
				} else {
					listAdapter.notifyDataSetChanged();
				}
				msgList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				if (isLastRow) {
					msgcount = 1;
					msgNoticeIcon.setVisibility(View.GONE);
					msgNoticeText.setVisibility(View.GONE);
				} else {
					msgNoticeIcon.setVisibility(View.VISIBLE);
					msgNoticeText.setVisibility(View.VISIBLE);
					if (msgcount > 99) {
						msgNoticeText.setText("99+");
					} else {
						msgNoticeText.setText(String.valueOf(msgcount++));
					}
				}

				break;
			case mymessage.RUNNINGAPP_REFRESHSTATE :
				appRunStatus();
				break;
				
			case mymessage.RUNNINGAPP_REFRESHMSG :
				appRunStatus();
				if(data != null) {
					data.clear();
				}
				listAdapter.notifyDataSetChanged();
				break;
				
			case mymessage.APP_REFRESHSTATUS :
				appRunStatus();
				break;
				
			case mymessage.SHOW_PICTURE_IMAGE :
				Intent in = new Intent();
				in.setClass(context, ActivityShowPictureMessage.class);
				in.putExtra("SELECTPICTUREMSG", (String) msg.obj);
				startActivity(in);
				break;
			case mymessage.NOTICE_OFFLINE_MSG:
				offLineLayout.setVisibility(View.VISIBLE);
				break;
			case mymessage.NOTICE_ONLINE_MSG:
				offLineLayout.setVisibility(View.GONE);
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (ActivityMyApp.myInstance == null) {
				Intent tempIntent = new Intent();
				tempIntent.setClass(context, ActivityMyApp.class);
				startActivity(tempIntent);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.running_app_back_btn:
			if (ActivityMyApp.myInstance == null) {
				Intent tempIntent = new Intent();
				tempIntent.setClass(context, ActivityMyApp.class);
				startActivity(tempIntent);
			}
			finish();
			break;
		case R.id.msg_notice_icon :
			this.msgList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			listAdapter.notifyDataSetChanged();
			break;
		case R.id.start_stop_btn :
			new Thread() {
				public void run() {
					int ret = T_Protocol.ServiceMainButton(Integer.parseInt(selectAppId), "");
					if (ret != mymessage.PROTOCOL_SUCCESS) {
						Message m = Message.obtain();
						m.what = mymessage.EXE_MAINBUTTON_FAILED;
						m.arg1 = ret;
						handler.sendMessage(m);
					}
				}
			}.start();
			T_RuntimeManager.playMP3("button_down.mp3");//点击主按钮的声音
			break;
		case R.id.off_line_layout:
			Intent intn = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
			startActivity(intn);
			break;
		}
	}
	public void btnClick(View v){
		switch(v.getId()){
		case R.id.running_app_setting:
			Intent intent = new Intent();
			intent.putExtra("SELECTAPPID", selectAppId);
			intent.setClass(context, ActivityRunningAppRightConfig.class);
			startActivity(intent);
			break;
		case R.id.ruuning_app_left_set:
			Intent in = new Intent();
			in.putExtra("SELECTAPPID", selectAppId);
			in.setClass(context, ActivityRunAppCustomView.class);
			startActivity(in);
			break;
		}
	}
	
	public void appRunStatus() {//应用运行状态
		if (T_RuntimeManager.appInfo == null || T_RuntimeManager.appInfo.size() <= 0) {
			return;
		}
		for (int i = 0; i < T_RuntimeManager.appInfo.size(); i++) {
			if (selectAppId.equals(T_RuntimeManager.appInfo.get(i).appid)) {
				this.appInfo = T_RuntimeManager.appInfo.get(i);
				break;
			}
		}
		if (appInfo == null) {
			return;
		}
		this.powerImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			if (this.appInfo.runstatus.equals("0")) {
				this.powerImageView.setVisibility(View.INVISIBLE);
			} else {
				this.powerImageView.setVisibility(View.VISIBLE);
			}
	}
	
	public boolean isHasThisMsg(MessageInfo newMsgInfo) {
		boolean t = false;
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).msgid == newMsgInfo.msgid) {
				t = true;
				break;
			}
		}
		return t;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		runInstance = null;//null值
		MyApplication.getInstance().removePointActivity(this);
	}
}
