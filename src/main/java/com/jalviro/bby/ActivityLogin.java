/*
 * Login screen that signs a user in through the remote service in T_Protocol.serviceInterface and
 * then opens ActivityMyApp. Two paths reach the service, and both run on worker threads: an
 * automatic login with the name and stored password from the "BBY_GLOBAL_INFO" preferences, and a
 * manual login from the button. Results come back as messages to the handler, which shows a toast
 * or the failure dialog. On success both paths set up T_RuntimeManager, save the uid and a
 * reconnect flag, and finish. The failure dialog built by loginFailDialog must exist before any
 * message can show it.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityLogin extends Activity implements View.OnClickListener{
	
	/**
	 * Static handle to the live login screen: set in onCreate and reset to null in onDestroy, so
	 * it is null whenever no instance is alive.
	 */
	public static ActivityLogin alInstance = null;
	
	private Button registerButton;
	private Button loginButton;
	
	private EditText loginName;
	private EditText loginPwd;
	private TextView loginErrMsg;
	private ImageButton inputNameClear, inputPwdClear;
	private TextView loginProblem;
	private LinearLayout loginErrLayout;
	
	private Context context;
	private SharedPreferences mSharedPreferences;
	private AlertDialog alertDialog;
	
	private TextView loginFailMsg;
	
	/**
	 * Last non-empty text typed into the password field while it had focus. It is cleared to ""
	 * after a successful manual login.
	 */
	private String inputPwd;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread. Messages posted from the login threads are therefore handled where views and dialogs
	 * may be touched.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			//Auto login
			case mymessage.AUTOLOGIN:
				// Waiting for the service and logging in block, so they run on a worker thread.
				new Thread() {
					public void run() {
						// The stored "pwd" is the value saved by a manual login, already passed
						// through T_Protocol.MD5, so it goes to the service unchanged. If either
						// value is empty, nothing is tried.
						String name = mSharedPreferences.getString("name", "");
						String pwd = mSharedPreferences.getString("pwd", "");
						if(!name.equals("") && !pwd.equals("")){
							// Polls up to 50 times with 100 ms sleeps, about 5 seconds in all, for
							// the service binding to appear. The first attempt with a bound
							// service ends the loop, whatever its outcome.
							for(int i=0;i<50;i++){
								if(T_Protocol.serviceInterface == null){
									Log.e("serviceLogState", "serviceLogState serviceInterface == null");
									try{
										Thread.sleep(100);
									}catch(InterruptedException e){
										e.printStackTrace();
									}
								}else{
									int retVal = 0;
									try {
										retVal = T_Protocol.serviceInterface.login(name, pwd);
										// A failed auto login or a RemoteException is silent here.
										// The user stays on the screen with the saved name filled
										// in.
										if(retVal == mymessage.PROTOCOL_SUCCESS){
											T_RuntimeManager.commoninitial(T_Protocol.serviceInterface.getUserId());
											T_RuntimeManager.updateGlobalData();
											SharedPreferences.Editor mEditor = mSharedPreferences.edit();
											mEditor.putInt("uid", T_Protocol.ServiceGetUserID());
											mEditor.putInt("reconnect", 1);
											mEditor.commit();
											Intent tempIntent = new Intent(); 
											tempIntent.setClass(context, ActivityMyApp.class); 
											startActivity(tempIntent);
											finish();
										}
									} catch (RemoteException e) {
										e.printStackTrace();
									}
									break;
								}
							}
						}
					}
				}.start();
				break;
				
			//Login failed
			case mymessage.LOGERR:
				
				// Closes the shared progress dialog first, so it does not stay over the failure
				// dialog.
				if(T_RuntimeManager.alertDialog.isShowing()){
					T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				}
				if(!T_Protocol.isNetWork()){
					Toast.makeText(context, "网络连接不可用,请稍后重试", Toast.LENGTH_LONG).show();
				}else{
					// arg1 carries the service's return code from the login thread. transErrorMsg
					// turns it into text that is shown before the question of SMS login or
					// re-entry.
					loginFailMsg.setText(T_Protocol.transErrorMsg(msg.arg1) + ",短信登录或重新输入?");
					alertDialog.show();
				}
				break;
				
			//Login error
			case mymessage.LOGGETINFOERR:
				
				if(T_RuntimeManager.alertDialog.isShowing()){
					T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				}
				if(!T_Protocol.isNetWork()){
					Toast.makeText(context, "网络连接不可用,请稍后重试", Toast.LENGTH_LONG).show();
				}else{
					// Used when the service is unbound or the remote call threw, so there is no
					// return code to translate.
					loginFailMsg.setText("登录出现异常,请重新尝试登陆!");
					alertDialog.show();
				}
				break;	
				
			default: break;
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("MyApplication", "MyApplication log onCreate();");
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_login);
		context = this;
		alInstance = this;
		MyApplication.getInstance().addActivity(this);
		// loginFailDialog runs before anything can post AUTOLOGIN, so the handler never finds
		// alertDialog null.
		setTheme(R.style.AppTheme);
		
		loginFailDialog();
		
		mSharedPreferences = getSharedPreferences("BBY_GLOBAL_INFO", MODE_MULTI_PROCESS);
		
		registerButton = (Button)findViewById(R.id.register_btn);
		registerButton.setOnClickListener(this);
		loginButton = (Button)findViewById(R.id.login_btn);
		loginButton.setOnClickListener(this);
		
		loginName = (EditText)findViewById(R.id.login_name_edit);
		
		loginPwd = (EditText)findViewById(R.id.login_pwd_edit);
		loginErrMsg = (TextView)findViewById(R.id.login_error_message);
		loginErrLayout = (LinearLayout)findViewById(R.id.login_error_layout);
		
		loginProblem = (TextView)findViewById(R.id.login_problem);
		loginProblem.setOnClickListener(this);
		
		inputNameClear = (ImageButton)findViewById(R.id.clear_input_name);
		inputNameClear.setOnClickListener(this);
		inputPwdClear = (ImageButton)findViewById(R.id.clear_input_pwd);
		inputPwdClear.setOnClickListener(this);
		
		// The "type" extra picks the start mode. null or any unknown value triggers auto login.
		// "exit" shows the form only. "logelsewhere" shows the inline error and skips auto login.
		String isExit = getIntent().getStringExtra("type");
		if(isExit == null){
			handler.sendEmptyMessage(mymessage.AUTOLOGIN);
		}else if(isExit.equals("exit")){
			
		}else{
			if(isExit.equals("logelsewhere")){
				loginErrLayout.setVisibility(View.VISIBLE);
				loginErrMsg.setText("用户已经在其他地方登陆!");
			}else{
				handler.sendEmptyMessage(mymessage.AUTOLOGIN);
			}
		}
		
		loginName.setText(mSharedPreferences.getString("name", ""));
		Selection.setSelection(loginName.getText(), loginName.length());
		
		// With a stored password, the field gets the six-space marker rather than the real value.
		// The login thread and the touch listener both recognise that marker.
		if(!mSharedPreferences.getString("pwd", "").equals("")){
			// placeholder standing for the stored password
			loginPwd.setText("      ");
			Selection.setSelection(loginPwd.getText(), loginPwd.length());
		}else{
			loginPwd.setText(inputPwd);
			Selection.setSelection(loginPwd.getText(), loginPwd.length());
		}
	}
	
	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.register_btn:
			Intent intent = new Intent();
			intent.setClass(context, ActivityRegister.class);
			startActivity(intent);
			break;
			
		case R.id.login_btn:
			
			// Both fields must be non-empty. Otherwise the click does nothing, which matches the
			// dimmed button background set in onResume and the text watchers.
			if(loginName.getText().toString().length() > 0 && loginPwd.getText().toString().length() > 0){
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
				loginErrLayout.setVisibility(View.GONE);
				loginErrMsg.setText("");
				Thread t = new Thread(){
					public void run(){
						
						int retVal = 0;
						String oldPassword = mSharedPreferences.getString("pwd", "");
						String name = loginName.getText().toString();
						String pwd = loginPwd.getText().toString();
						// Typed text is hashed. The marker means "use the stored value", which is
						// already hashed, so it is not hashed a second time. For example, an
						// unchanged field of six spaces sends the saved "pwd" string as is.
						if(!("      ".equals(pwd))){
							pwd=T_Protocol.MD5(pwd);
						}else{
							pwd = oldPassword;
						}
						if(T_Protocol.serviceInterface != null){
							try {
								retVal = T_Protocol.serviceInterface.login(name, pwd);
								Log.e("AUTOLOGIN", "AUTOLOGIN:"+retVal);
								// A non-success code is forwarded with the code in arg1, so LOGERR
								// can explain the reason.
								if(retVal != mymessage.PROTOCOL_SUCCESS)
								{
									Message msg = new Message();
									msg.what = mymessage.LOGERR;
									msg.arg1 = retVal;
									handler.sendMessage(msg);
								}else{
									T_RuntimeManager.commoninitial(T_Protocol.serviceInterface.getUserId());
									T_RuntimeManager.updateGlobalData();
									inputPwd = "";
									SharedPreferences.Editor mEditor = mSharedPreferences.edit();
									mEditor.putString("name", name);
									// Saves the hashed password, so the next launch can auto-login
									// with the same value.
									mEditor.putString("pwd", pwd);
									mEditor.putInt("uid", T_Protocol.ServiceGetUserID());
									mEditor.putInt("reconnect", 1);
									mEditor.commit();
									Intent tempIntent = new Intent(); 
									tempIntent.setClass(context, ActivityMyApp.class); 
									startActivity(tempIntent);
									finish();
								}
							} catch (RemoteException e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.what = mymessage.LOGGETINFOERR;
								handler.sendMessage(msg);
							}
						}else{
							Message msg = new Message();
							msg.what = mymessage.LOGGETINFOERR;
							handler.sendMessage(msg);
						}
						// Reached after success, failure, RemoteException and a missing service
						// alike, so the progress dialog shown at the start of the click is always
						// asked to close.
						T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
					}
				};
				t.start();
			}
			break;
		
		case R.id.clear_input_name:
			loginName.setText("");
			inputNameClear.setVisibility(View.GONE);
			break;
		
		case R.id.clear_input_pwd:
			loginPwd.setText("");
			inputPwdClear.setVisibility(View.GONE);
			break;
			
		case R.id.login_problem:
			Intent in = new Intent();
			in.setClass(context, ActivityLoginByMobileRecode.class);
			startActivity(in);
			break;
			
		// These two ids belong to the views inside the failure dialog. They reach this method
		// because loginFailDialog registers the activity as their listener.
		case R.id.login_by_sms:
			alertDialog.dismiss();
			Intent inte = new Intent();
			inte.setClass(context, ActivityLoginByMobileRecode.class);
			startActivity(inte);
			break;
			
		case R.id.login_by_input_again:
			alertDialog.dismiss();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Prepares T_RuntimeManager's progress dialog for this context before any SHOW_DIALOG or
		// DISMISS_DIALOG is sent from the click path.
		T_RuntimeManager.loadProgressAlertDialog(context);
		
		if(loginName.isFocused()){
			inputNameClear.setVisibility(View.VISIBLE);
		}else{
			inputNameClear.setVisibility(View.GONE);
		}
		
		if(loginPwd.isFocused()){
			inputPwdClear.setVisibility(View.VISIBLE);
		}else{
			inputPwdClear.setVisibility(View.GONE);
		}
		
		// Sets the initial button look from the current contents. From then on the watchers keep
		// it in step as either field changes.
		if(loginName.getText().toString().length() == 0 || loginPwd.getText().toString().length() == 0){
			loginButton.setBackgroundResource(R.drawable.null_corners_bg_login_btn);
		}else{
			loginButton.setBackgroundResource(R.drawable.corners_bg_login_btn);
		}
		
		loginName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Only reacts while the name field has focus, so programmatic text changes on an
				// unfocused field leave the clear icon and button as they are.
				if(loginName.isFocused()){
					if(arg0.length() > 0){
						Log.e("onTextChanged", "onTextChanged");
						inputNameClear.setVisibility(View.VISIBLE);
					}else{
						inputNameClear.setVisibility(View.GONE);
					}
					if(arg0.length() > 0 && loginPwd.getText().toString().length() != 0){
						loginButton.setBackgroundResource(R.drawable.corners_bg_login_btn);
					}else{
						loginButton.setBackgroundResource(R.drawable.null_corners_bg_login_btn);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		loginPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if(loginPwd.isFocused()){
					if(arg0.length() > 0){
						// Records the typed password only while the field has focus. Text set from
						// code in onCreate is therefore not captured.
						inputPwd = loginPwd.getText().toString();
						inputPwdClear.setVisibility(View.VISIBLE);
					}else{
						inputPwdClear.setVisibility(View.GONE);
					}
				}
				
				// Unlike the name watcher, this check runs regardless of focus, so setting the
				// password text from code also updates the button.
				if(arg0.length() > 0 && loginName.getText().toString().length() != 0){
					loginButton.setBackgroundResource(R.drawable.corners_bg_login_btn);
				}else{
					loginButton.setBackgroundResource(R.drawable.null_corners_bg_login_btn);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		loginPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				Log.e("onFocusChange", "setOnFocusChangeListener");
				// Hides the clear icon on focus loss. On focus gain it is shown only when there is
				// text to clear.
				if(!loginPwd.isFocused()){
					Log.e("onFocusChange", "onFocusChange");
					inputPwdClear.setVisibility(View.GONE);
				}else{
					if(!loginPwd.getText().toString().equals("")){
						inputPwdClear.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		loginName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				Log.e("onFocusChange", "onFocusChange");
				if(!loginName.isFocused()){
					inputNameClear.setVisibility(View.GONE);
				}else{
					if(!loginName.getText().toString().equals("")){
						inputNameClear.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		loginPwd.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				switch(arg1.getAction()){
				case MotionEvent.ACTION_UP:
					// Any tap on the password field erases the stored password. After that, the
					// next launch has no password to auto-login with, and a manual login must
					// supply a new one.
					SharedPreferences.Editor mEditor = mSharedPreferences.edit();
					mEditor.putString("pwd", "");
					mEditor.commit();
					// The placeholder stood for the stored password, which is gone now.
					if ("      ".equals(loginPwd.getText().toString())) {
						loginPwd.setText("");
					}
					break;
				}
				// Returns false so the EditText still handles the touch: it takes focus and places
				// the cursor.
				return false;
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		alInstance = null;
		alertDialog.dismiss();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes both dialogs when leaving the screen, so neither is left attached to a paused
		// activity.
		alertDialog.dismiss();
		T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
	}
	
	private void loginFailDialog(){
		// Built once per activity and reused. The LOGERR and LOGGETINFOERR cases only change
		// loginFailMsg's text before showing it.
		alertDialog = new AlertDialog.Builder(context).create();
		View view = LayoutInflater.from(context).inflate(R.layout.login_fail_dialog, null);
		loginFailMsg = (TextView) view.findViewById(R.id.login_fail_message);
		TextView loginSms = (TextView) view.findViewById(R.id.login_by_sms);
		loginSms.setOnClickListener(this);
		TextView loginInput = (TextView) view.findViewById(R.id.login_by_input_again);
		loginInput.setOnClickListener(this);
		// Back or a tap outside the dialog closes it with the same effect as "input again": the
		// form stays as it is.
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setView(view);
		Window window = alertDialog.getWindow();  
	    WindowManager.LayoutParams lp = window.getAttributes();  
	    lp.alpha = 1.0f; // fully opaque dialog window
	    window.setAttributes(lp);
		alertDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}
}
