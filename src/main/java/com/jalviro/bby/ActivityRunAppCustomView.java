/*
 * Shows a server-driven form page for one cloud app. A background thread either parses a view
 * description passed in the intent or fetches one from the server, and reports only through the
 * handler. The handler then rebuilds the single vertical LinearLayout as a confirm, input, radio,
 * checkbox or static page, or as an error page. Each page's buttons send the answer back with
 * T_Protocol.submitView under the page's configId. customViewFunStack holds the names of server
 * functions whose views were loaded: refresh reloads the top one, and back pops it and reloads the
 * one below, closing the screen when none is left.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Stack;

public class ActivityRunAppCustomView extends Activity implements  OnClickListener,
		OnCheckedChangeListener {

	private Context context;
	private LinearLayout linearLayout;
	private ArrayList<String> multiList;
	/**
	 * The top entry is the function that refresh reloads and that back pops. When the stack is
	 * empty, the error page hides its refresh button and back finishes the activity.
	 */
	public Stack<String> customViewFunStack = new Stack<String>();
	private EditText editText;
	/**
	 * Set by reloadCustomView for every page type. Submit listeners read it at click time, so they
	 * submit under the id of the page rendered most recently.
	 */
	private String configId;
	/**
	 * Stays -1 when the intent has no MSGID. Any other value means the view is parsed from the
	 * LOADMSG extra instead of fetched, and nothing is pushed on the function stack.
	 */
	public int msgID;
	/**
	 * Set in onCreate and cleared in onDestroy. The loader, refresh and back threads post through
	 * their own instance's handler, so a load that ends after the screen closed goes nowhere.
	 */
	static public ActivityRunAppCustomView conInstance = null;
	/**
	 * This class never assigns it, yet the checkbox submit button sorts and iterates it, so it
	 * must hold the chosen items before that button is clicked.
	 */
	public ArrayList<String> selectCheckBox = null;
	/**
	 * Filled by onCheckedChanged. add keeps duplicates, and remove drops only the first equal
	 * entry.
	 */
	private ArrayList<String> checkBox = new ArrayList<String>();
	/**
	 * Parsed from a string extra, so a missing or non-numeric SELECTAPPID throws
	 * NumberFormatException in onCreate.
	 */
	public int selectAppID;
	public String selectLoadViewMSG;
	/**
	 * True only between onResume and onPause.
	 */
	public boolean  isTopActivity =  false;
	private String checkBoxSelect = "";
	/**
	 * The view most recently delivered to the handler. The static page's copy button reads its
	 * value when clicked, not when the page was built.
	 */
	private AppViewMsgInfo newViewMsgInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		context = this;
		conInstance = this;
		// Paired with removePointActivity in onDestroy.
		MyApplication.getInstance().addActivity(this);
		
		Intent intentData = this.getIntent();
		selectAppID =  Integer.parseInt(intentData.getStringExtra("SELECTAPPID"));
		msgID =  intentData.getIntExtra("MSGID",-1);
		if(msgID != -1 ){
			// LOADMSG is read only when MSGID was supplied; otherwise selectLoadViewMSG stays
			// null.
			selectLoadViewMSG = intentData.getStringExtra("LOADMSG");
		}
		
		linearLayout = new LinearLayout(context);
		linearLayout.setBackgroundColor(Color.rgb(239, 242, 245));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		this.setContentView(linearLayout);
		
		// This placeholder header and loading view stay until the handler's first message clears
		// the layout with removeAllViews.
		setHeadLayout("加载中...");
		setLoadingView();
		
		Thread cT = new Thread() {
			public void run() {
				String fun = "_loadconfig";
				// Only server loads are pushed. With a preloaded message the stack stays empty, so
				// its error page offers no refresh and back finishes at once.
				if(msgID == -1){
					customViewFunStack.push(fun);
				}
				if(msgID != -1){
					AppViewMsgInfo msg = T_RuntimeManager
							.appViewMessageParseJSONArray(selectLoadViewMSG);
					if (msg != null) {
						Message message = Message.obtain();
						message.what = mymessage.RETURN_APPCONFIGINFO;
						message.obj = msg;
						handler.sendMessage(message);
					}else{
						Message message = Message.obtain();
						message.what = mymessage.APP_VIEWERR;
						message.obj = "请求配置消息 格式解析失败!";
						handler.sendMessage(message);
					}
				}
				else{
					// The response is classified in a fixed order: "Err:" prefix, then "VIEW_ERR:"
					// prefix, then empty, then JSON parse. Unlike refresh and back, it is not
					// trimmed here, so leading whitespace sends it past the prefix checks to the
					// parser.
					String view = T_Protocol.ServiceCloudAppLoadView(
							selectAppID, fun);
					if(view.startsWith("Err:")){
						view.substring(4);
						Message message = Message.obtain();
						message.what = mymessage.APP_VIEWERR;
						message.obj = "云应用获取数据出错!错误信息:"+T_Protocol.transStringErrorMsg(view);
						handler.sendMessage(message);
					}else if(view.startsWith("VIEW_ERR:")){
						// Nine is the length of "VIEW_ERR:", so "VIEW_ERR:timeout" yields
						// "timeout".
						String temp = view.substring(9);
						Message message = Message.obtain();
						message.what = mymessage.APP_VIEWERR;
						message.obj = "云应用获取数据出错!函数名:"+fun+"错误信息:"+temp;
						handler.sendMessage(message);
					}else if(view.isEmpty()){
						Message message = Message.obtain();
						message.what = mymessage.APP_VIEWERR;
						message.obj = "函数名:"+fun + " 没有返回任何内容";
						handler.sendMessage(message);
					}else {
						AppViewMsgInfo msg = T_RuntimeManager.appViewMessageParseJSONArray(view);
						if (msg != null) {
							Message message = Message.obtain();
							message.what = mymessage.RETURN_APPCONFIGINFO;
							message.obj = msg;
							if(handler !=null){
							handler.sendMessage(message);
							}
						}else{
							Message message = Message.obtain();
							message.what = mymessage.APP_VIEWERR;
							message.obj = "云应用请求数据格式解析失败!请检查 "+fun+"返回值的信息:"+view;
							if(handler !=null){
								handler.sendMessage(message);
								}
						}
					}
				}
			}
		};
		cT.start();
	}
	
	/**
	 * Fills the space below the header until a real page or error replaces it.
	 */
	public void setLoadingView() {
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		View v = View.inflate(context, R.layout.activity_appview_loading, null);
		v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		linearLayout.addView(v, par);
	}
	
	/**
	 * Replaces the page body with the error text. The refresh button is hidden when the stack is
	 * empty, because refresh would have no function to reload.
	 */
	public void setErrMsgView(String err){
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		View v = View.inflate(context, R.layout.activity_appview_msg_err, null);
		TextView tv = (TextView)v.findViewById(R.id.app_err_msg);
		tv.setText(err);
		
		Button bt = (Button)v.findViewById(R.id.appview_refresh);
		// Checked when the error page is built. A later push does not make an already hidden
		// button visible.
		if(customViewFunStack.isEmpty()){
			bt.setVisibility(View.GONE);
		}else{
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				refreshCustomView();
			}
		});
		}
		linearLayout.addView(v, par);
	}
	
	/**
	 * An empty title leaves the layout's own default text in place. Back goes through
	 * backCustomView's stack logic, while exit finishes the activity whatever the stack holds.
	 */
	public void setHeadLayout(String title) {
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		View v = View.inflate(context, R.layout.activity_appview_head, null);
		if (!title.isEmpty()) {
			TextView tv = (TextView) v.findViewById(R.id.appview_title);
			tv.setText(title);
		}
		ImageButton backButton = (ImageButton) v
				.findViewById(R.id.appview_back_btn);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				backCustomView();
			}
		});
		ImageButton exitButton = (ImageButton) v
				.findViewById(R.id.appview_exit_btn);
		exitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		linearLayout.addView(v, par);
	}
	

	
	protected void onResume() {
		super.onResume();
		isTopActivity = true;			
	}
	protected void onPause() {
		super.onPause();
		isTopActivity = false;

	}

	@Override
	public void onClick(View v) {
		// Uses the clicked view's id as an index into multiList and ignores negative ids. With
		// multiList [a, b, c], id 2 submits "c". An id past the end leaves str empty and submits
		// "". multiList must already be set by a radio or checkbox page.
		if (v.getId() >= 0) {
			String str = "";
			for (int i = 0; i < multiList.size(); i++) {
				if (i == v.getId()) {
					str = multiList.get(i);
					break;
				}
			}
			T_Protocol.submitView(selectAppID, configId, str);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Maps the button id to a multiList index the same way onClick does. Checking adds that
		// item to checkBox and unchecking removes it; an id outside the list changes nothing.
		for (int i = 0; i < multiList.size(); i++) {
			if (i == buttonView.getId()) {
				if (isChecked) {
					checkBox.add(multiList.get(i));
				} else {
					checkBox.remove(multiList.get(i));
				}
				break;
			}
		}
	}
	
    // 按 multiList 中的顺序对已选项冒泡排序
	public void selectCheckBoxSort(){
		// Items are compared by their position in multiList. With multiList [a, b, c] and
		// selection [c, a], indexOf gives 2 > 0, so they swap to [a, c]. Items absent from
		// multiList get index -1 and move to the front.
		for (int i = 0; i < selectCheckBox.size() - 1; i++) {
			for (int j = 0; j < selectCheckBox.size() - 1 - i; j++) {
				if (multiList.indexOf(selectCheckBox.get(j)) > multiList.indexOf(selectCheckBox.get(j+1))) {
					String temp = selectCheckBox.get(j);
					String temp1 = selectCheckBox.get(j+1);
					// Swaps by removing both values and reinserting them at j and j+1. Because
					// remove(Object) drops the first equal element, this keeps the order right
					// only when the selected items are distinct.
					selectCheckBox.remove(temp);
					selectCheckBox.remove(temp1);
					selectCheckBox.add(j, temp1);
					selectCheckBox.add(j+1, temp);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared here so code outside the activity does not reach a destroyed instance through
		// the static field.
		conInstance = null;
		MyApplication.getInstance().removePointActivity(this);
		
	}
	
	// 刷新自定义界面数据
	private  void refreshCustomView(){
		if(customViewFunStack.isEmpty()){
			Toast.makeText(context, "刷新数据失败!", Toast.LENGTH_LONG).show();
		}else{
			// peek, not pop, so a refresh leaves the stack unchanged and can be repeated.
			final String fun  = customViewFunStack.peek();
			if(fun != null){
			new Thread() {
			public void run() {
			String view = T_Protocol.ServiceCloudAppLoadView(selectAppID, fun);
			// Trimmed before the prefix checks, so surrounding whitespace does not hide an "Err:"
			// or "VIEW_ERR:" reply.
			view = view.trim();
			if(view.startsWith("Err:")){
				view.substring("Err:".length());
				Message message = Message.obtain();
				message.what = mymessage.APP_VIEWERR;
				message.obj = "云应用获取数据出错!错误信息:"+T_Protocol.transStringErrorMsg(view);
				handler.sendMessage(message);
			
			}else if(view.startsWith("VIEW_ERR:")){
				String temp = view.substring("VIEW_ERR:".length());
				Message message = Message.obtain();
				message.what = mymessage.APP_VIEWERR;
				message.obj = "云应用获取数据出错!函数名:"+fun+"错误信息:"+temp;
				handler.sendMessage(message);
			}else if(view.isEmpty()){
				Message message = Message.obtain();
				message.what = mymessage.APP_VIEWERR;
				message.obj = "函数名:"+fun + " 没有返回任何内容";
				handler.sendMessage(message);
			}else {
			AppViewMsgInfo msg = T_RuntimeManager.appViewMessageParseJSONArray(view);
			if (msg != null) {
				Message message = Message.obtain();
				message.what = mymessage.RETURN_APPCONFIGINFO;
				message.obj = msg;
				handler.sendMessage(message);
			}else{
				Message message = Message.obtain();
				message.what = mymessage.APP_VIEWERR;
				message.obj = "云应用请求数据格式解析失败!请检查 "+fun+"返回值的信息:"+view;
				handler.sendMessage(message);
			 }
		   }
			}
			}.start();
		}else{
			Toast.makeText(context, "刷新函数名:"+fun+"数据失败!", Toast.LENGTH_LONG).show();
		}
		}
	}
	
	// 返回上一个界面
	private void backCustomView(){
		if(customViewFunStack.isEmpty()){
			this.finish();
		}else {
			// Drops the current function, then reloads the new top without popping it. With stack
			// [_loadconfig, f2], back pops f2 and reloads _loadconfig. A second back pops
			// _loadconfig, leaves the stack empty and finishes the activity.
			customViewFunStack.pop();
			if(customViewFunStack.isEmpty()){
				this.finish();
			}else{
				final String fun  = customViewFunStack.peek();
				// A null entry cannot be reloaded, so back closes the screen instead.
				if(fun != null){
				new Thread() {
				public void run() {
				String view = T_Protocol.ServiceCloudAppLoadView(selectAppID, fun);
				view = view.trim();
				if(view.startsWith("Err:")){
					view.substring("Err:".length());
					Message message = Message.obtain();
					message.what = mymessage.APP_VIEWERR;
					message.obj = "云应用获取数据出错!错误信息:"+T_Protocol.transStringErrorMsg(view);
					handler.sendMessage(message);
				}else if(view.startsWith("VIEW_ERR:")){
					String temp = view.substring("VIEW_ERR:".length());
					Message message = Message.obtain();
					message.what = mymessage.APP_VIEWERR;
					message.obj = "云应用获取数据出错!函数名:"+fun+"错误信息:"+temp;
					handler.sendMessage(message);
				}else if(view.isEmpty()){
					Message message = Message.obtain();
					message.what = mymessage.APP_VIEWERR;
					message.obj = "函数名:"+fun + " 没有返回任何内容";
					handler.sendMessage(message);
				}else {
				AppViewMsgInfo msg = T_RuntimeManager.appViewMessageParseJSONArray(view);
				if (msg != null) {
					Message message = Message.obtain();
					message.what = mymessage.RETURN_APPCONFIGINFO;
					message.obj = msg;
					handler.sendMessage(message);
				}else{
					Message message = Message.obtain();
					message.what = mymessage.APP_VIEWERR;
					message.obj = "云应用请求数据格式解析失败!请检查 "+fun+"返回值的信息:"+view;
					handler.sendMessage(message);
				 }
			   }
				}
				}.start();
				}else {
					this.finish();
				}
			}
		}
	}
	
	
	/**
	 * Message codes: RETURN_APPCONFIGINFO carries an AppViewMsgInfo to render, SET_RADIO_CONFIG
	 * carries the chosen radio item as a String to submit, and APP_VIEWERR carries an error text
	 * that replaces the page. The loader thread, refresh and back all report only through these
	 * codes, so every view change runs on the handler's thread.
	 */
	public Handler handler = new Handler() {
		// Runs on the thread the handler was created on, which is why the loader threads post here
		// rather than touching views themselves.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 自定义配置页面
			case mymessage.RETURN_APPCONFIGINFO:
				newViewMsgInfo = (AppViewMsgInfo)msg.obj;
				reloadCustomView(newViewMsgInfo);
				break; 
			// 提交radio处理
			case mymessage.SET_RADIO_CONFIG:
				String selectRadio = (String)msg.obj;
				T_Protocol.submitView(selectAppID, configId, selectRadio);
				break;
			case mymessage.APP_VIEWERR:
				String errmsg = (String)msg.obj;
				// Clears the whole layout, header included, so a fresh header titled as an error
				// page is added before the message view.
				linearLayout.removeAllViews();
			    setHeadLayout("出错页面");
			    setErrMsgView(errmsg);
				Toast.makeText(context, errmsg, Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
	
	
	/**
	 * Always clears the layout and adds a header with the view's title, then builds the body from
	 * configInfo.type. A type other than the five handled leaves only the header. type must be
	 * non-null, because equals is called on it.
	 */
	void reloadCustomView(AppViewMsgInfo configInfo){
		linearLayout.removeAllViews();
		setHeadLayout(configInfo.title);
		// confirm
		if(configInfo.type.equals("confirm")){
				configId = configInfo.id;
				LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				View v = View.inflate(context,
						R.layout.activity_setappconfig_yesorno_body, null);
				TextView contentDesc = (TextView) v
						.findViewById(R.id.yesno_desc);
				
				contentDesc.setText(configInfo.desc);
				TextView yuenoContent = (TextView) v
						.findViewById(R.id.yesno_content);
				yuenoContent.setBackgroundResource(R.drawable.config_text_bg);
				yuenoContent.setMovementMethod(new ScrollingMovementMethod());
				yuenoContent.setText(configInfo.value);
				
				
				Button yesBtn = (Button) v.findViewById(R.id.yes_button);
				Button noBtn = (Button) v.findViewById(R.id.no_button);
				yesBtn.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						// Confirm answers are the fixed strings "是" and "否", sent under the
						// confirm page's configId.
						T_Protocol.submitView( selectAppID,configId,"是");
					}
				});
				noBtn.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						T_Protocol.submitView(selectAppID,configId,"否");
					}
				});
				
				linearLayout.addView(v, par);
				}
		
		// input
		else if(configInfo.type.equals("input")){
				configId = configInfo.id;
				LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				View v = View.inflate(context,
						R.layout.activity_setappconfig_input_body, null);
				// Kept in a field so the submit listener reads the text typed at click time.
				// inputEdit is found by the same id, so both refer to the same widget.
				editText = (EditText) v.findViewById(R.id.input_config_text);
				TextView inputTitle = (TextView) v.findViewById(R.id.input_title);
				EditText inputEdit = (EditText) v.findViewById(R.id.input_config_text);
				// The server value is shown only as a hint, so an untouched field submits an empty
				// string.
				inputEdit.setHint(configInfo.value);
				// style is compared against the literal "digtal" as written. Style values other
				// than the three handled keep the layout's own input type, and style must be
				// non-null.
				if(configInfo.style .equals("digtal")){
					inputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
				}else if(configInfo.style .equals("pwd")){
					 inputEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					 inputEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}else if(configInfo.style .equals("email")){
					 inputEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				}
				inputTitle.setText(configInfo.desc);
				Button inputSubmit = (Button) v.findViewById(R.id.input_submit);
				inputSubmit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						T_Protocol.submitView(selectAppID, configId, editText
								.getText().toString());
					}
				});
				linearLayout.addView(v, par);
		}
		
		//radio
		else if(configInfo.type.equals("radio")){
			configId = configInfo.id;
			// The parsed list replaces multiList, so onClick and onCheckedChanged index into the
			// items of the page now shown.
			multiList = new ArrayList<String>();
			multiList = T_RuntimeManager.parseArrayData(configInfo.value);
			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			View v = View.inflate(context,
					R.layout.activity_setappconfig_radio_body, null);
			View headView = View.inflate(context,
					R.layout.activity_setappconfig_radio_head, null);
			TextView radioTitle  =  (TextView)headView.findViewById(R.id.radio_title);
			radioTitle.setText(configInfo.desc);
			ListView checkboxList = (ListView)v.findViewById(R.id.radio_list);
			// The header is added before setAdapter. ListView header positions come before the
			// adapter's items.
			checkboxList.addHeaderView(headView);
			// The handler is passed so the adapter can post the chosen item as SET_RADIO_CONFIG,
			// which is submitted without a separate button.
			AdapterRadioList adapter = new AdapterRadioList(context,multiList,handler);
			checkboxList.setAdapter(adapter);
			linearLayout.addView(v, par);
		}
		
		// check box
		else if (configInfo.type.equals("checkbox")) {
			configId = configInfo.id;
			// Same index source as the radio page, so onCheckedChanged maps checkbox ids onto this
			// list.
			multiList = T_RuntimeManager.parseArrayData(configInfo.value);
			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			View v = View.inflate(context,
					R.layout.activity_setappconfig_checkbox_body, null);
			 View footView = View.inflate(context, R.layout.activity_setappconfig_checkbox_list_foot, null); 
			View headView = View.inflate(context,
					R.layout.activity_setappconfig_checkbox_head, null);
			TextView checkboxTitle  =  (TextView)headView.findViewById(R.id.checkbox_title);
			checkboxTitle.setText(configInfo.desc);
			ListView checkboxList = (ListView)v.findViewById(R.id.checkbox_list);
			checkboxList.addHeaderView(headView);
			checkboxList.addFooterView(footView);
			AdapterCheckBoxList adapter = new AdapterCheckBoxList(context, multiList);
			 checkboxList.setAdapter(adapter);
			// The submit button sits in the list footer, so it scrolls with the items rather than
			// staying fixed.
			Button checkSubmit = (Button)footView.findViewById(R.id.checkbox_submit);
			checkSubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					selectCheckBoxSort();
					// Reset on each click so an earlier submission's text is not appended to.
					// Selection [b, a] with multiList [a, b, c] sorts to [a, b] and is sent as
					// ["a","b"]; an empty selection is sent as [].
					checkBoxSelect = "";
					for (int i = 0; i < selectCheckBox.size(); i++) {
						if (i == 0) {
							checkBoxSelect = '"'+selectCheckBox.get(i)+'"';
						} else {
							checkBoxSelect = checkBoxSelect + ","+'"'+selectCheckBox.get(i)+'"';
						}
					}
					checkBoxSelect = '['+checkBoxSelect +']';
					T_Protocol.submitView(selectAppID, configId, checkBoxSelect);
				}
			});
			linearLayout.addView(v, par);
		}
		
		//static
		else if( configInfo.type.equals("static")){
			configId = configInfo.id;
			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			View v = View.inflate(context,
					R.layout.activity_setappconfig_static_body, null);
			TextView staticDesc = (TextView) v
					.findViewById(R.id.static_desc);
			staticDesc.setText(configInfo.desc);
			TextView staticContent = (TextView) v
					.findViewById(R.id.static_content);
			staticContent.setBackgroundResource(R.drawable.config_text_bg);
			staticContent.setMovementMethod(new ScrollingMovementMethod());
			staticContent.setText(configInfo.value);
			
			// The "copy" style turns the button into a copy action. Any other style shows a plain
			// confirm button that reports "已查看".
			if(configInfo.style.equals("copy")){
				Button staticSubmit = (Button)v.findViewById(R.id.static_ok);
				staticSubmit.setText("点击复制");
				staticSubmit.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						ClipboardManager clip= (android.text.ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE); 
						// Copies newViewMsgInfo.value, which is the value rendered here unless a
						// newer view reached the handler before the click.
						clip.setText(newViewMsgInfo.value);
						T_Protocol.submitView(selectAppID,configId,"已复制");
					}
				});
			}else{
				Button staticSubmit = (Button)v.findViewById(R.id.static_ok);
				staticSubmit.setText("确认");
				staticSubmit.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						T_Protocol.submitView(selectAppID,configId,"已查看");
					}
				});
			}
			linearLayout.addView(v,par);
		}

	}

	
	
}
