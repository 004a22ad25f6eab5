/*
 * Resets the login password with a code texted to the user's bound mobile number. Tapping the code
 * button, when its label allows, asks the service on a worker thread to send a code. Saving checks
 * the two new passwords and sends code and password on another worker thread. Results and
 * countdown labels arrive as messages to handler on the main thread, and success closes this
 * screen and the chooser. A ContentObserver on the SMS provider reads the newest inbox message and
 * can fill the code field automatically.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 重新获取验证码界面
 * @abstract ActivityChangeLoginPwdBySMS
 *
 */
public class ActivityChangeLoginPwdBySMS extends Activity implements View.OnClickListener
{
	private ImageButton backButton=null;
	private TextView getRecodeBtn=null;
	private EditText recodeEdit=null;
	private EditText firstNewLoginPwd=null;
	private EditText secondNewLoginPwd=null;
	private Button saveButton=null;
	private LinearLayout changePwdErrLayout=null;
	private TextView errText=null;
	private TextView mobileNotice=null;
	private Context context=null;
	/**
     * 监听短信数据库
     */
    private ContentResolver mContentResolver = null;    
    /**
     * Registered in onCreate and unregistered in onDestroy, so it stops firing once the screen is
     * gone.
     */
    private ContentObserver conObserver=null;//内容观察者
    

    /**
     * Built on the main thread during construction, so every case here runs there and may update
     * views.
     */
    private Handler handler=new Handler()
    {
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{
			case mymessage.MOBILE_VERIFY_FAILED:
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				errText.setText(T_Protocol.transErrorMsg(msg.arg1));
				changePwdErrLayout.setVisibility(View.VISIBLE);
				break;
			case mymessage.MOBILE_VERIFY_SUCCESS:
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				finish();
				// Closes the chooser too, relying on its static instance being set while it is
				// alive.
				ActivityChangeLoginPwd.lInstance.finish();
				errText.setText("");
				changePwdErrLayout.setVisibility(View.GONE);
				break;
			case mymessage.REGISTER_GET_CODE:
	    		// arg1 is the remaining count, so 30 shows "重新获取(30)"; while the label reads like
	    		// this, taps on the button are ignored.
	    		getRecodeBtn.setText("重新获取("+msg.arg1+")");
	    		break;
			case mymessage.REGISTER_RESTART_GET_CODE:
	    		// Restoring this exact text re-enables the button, since onClick compares the
	    		// label with it.
	    		getRecodeBtn.setText("点击重新获取");
	    		break;
			case mymessage.GETRECODE_SUCCESS:
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				errText.setText("");
				changePwdErrLayout.setVisibility(View.GONE);
				break;
			case mymessage.GETRECODE_FAILED:
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				errText.setText(T_Protocol.transErrorMsg(msg.arg1));
				changePwdErrLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changeloginpwd_by_sms);
		context=this;
		MyApplication.getInstance().addActivity(this);
		T_RuntimeManager.loadProgressAlertDialog(context);
		
		mobileNotice=(TextView) findViewById(R.id.mobile_notice);
		mobileNotice.setText("请输入"+T_RuntimeManager.userInfo.userMobile+"收到的验证码,点击获取");
		
		backButton=(ImageButton) findViewById(R.id.change_loginpwd_bysms_back_btn);
		backButton.setOnClickListener(this);
		getRecodeBtn=(TextView) findViewById(R.id.get_recode_btn);
		getRecodeBtn.setOnClickListener(this);
		recodeEdit=(EditText) findViewById(R.id.sms_recode_edit);
		firstNewLoginPwd=(EditText) findViewById(R.id.sms_new_loginpwd_edit);
		secondNewLoginPwd=(EditText) findViewById(R.id.sms_new_loginpwd_second_edit);
		saveButton=(Button) findViewById(R.id.sms_new_loginpwd_save_edit);
		saveButton.setOnClickListener(this);
		
		changePwdErrLayout=(LinearLayout) findViewById(R.id.sms_changepwd_byoldpwd_errlayout);
		errText=(TextView) findViewById(R.id.changepwd_bysms_errmsg);
		
		conObserver = new SmsContent(new Handler());
		mContentResolver = getContentResolver();
		// Passing true means changes under any SMS sub-path, such as the inbox, also trigger
		// onChange.
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,conObserver);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_loginpwd_bysms_back_btn:
			finish();
			break;
		case R.id.get_recode_btn:
			// The label doubles as the button's state: only the initial text or the restart text
			// starts a request, so taps during a countdown do nothing.
			if(getRecodeBtn.getText().toString().equals("点击重新获取")||getRecodeBtn.getText().toString().equals("获取验证码"))
			{
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
				new Thread()
				{
					@Override
					public void run()
					{
						// Asking for a code sends only the mobile number; the code and password
						// arguments are empty.
						int ret=T_Protocol.ServiceMobileVerify(6, T_RuntimeManager.userInfo.userMobile,"","");
						if(ret==mymessage.PROTOCOL_SUCCESS)
						{
							try 
							{
								// A RemoteException is only printed; the success message and
								// countdown still follow.
								T_RuntimeManager.commoninitial(T_Protocol.serviceInterface.getUserId());
							} 
							catch (RemoteException e) 
							{
								e.printStackTrace();
							}
							handler.sendEmptyMessage(mymessage.GETRECODE_SUCCESS);
							
							T_RuntimeManager.showReSendCodeTime(handler);
						}
						else
						{
							Message msg=new Message();
							msg.what=mymessage.GETRECODE_FAILED;
							msg.arg1 =ret;
							handler.sendMessage(msg);
						}
					}
				}.start();
			}
			break;
		case R.id.sms_new_loginpwd_save_edit:
			// Both new entries need at least six characters and must match; the typed code is not
			// checked here and goes to the service as entered.
			if(firstNewLoginPwd.getText().toString().length()<6||secondNewLoginPwd.getText().toString().length()<6)
			{
				changePwdErrLayout.setVisibility(View.VISIBLE);
			    errText.setText("密码长度至少6位");
			}
			else if(!firstNewLoginPwd.getText().toString().equals(secondNewLoginPwd.getText().toString()))
			{
				changePwdErrLayout.setVisibility(View.VISIBLE);
			    errText.setText("输入的密码不一致");
			}
			else
			{
				// Queued before the worker starts; each result case in handler sends
				// DISMISS_DIALOG.
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
				new Thread()
				{
					@Override
					public void run()
					{
						int ret=T_Protocol.ServiceMobileVerify(7, T_RuntimeManager.userInfo.userMobile,recodeEdit.getText().toString(),firstNewLoginPwd.getText().toString());
			    		if(ret==mymessage.PROTOCOL_SUCCESS)
				        {
					    	SharedPreferences mSharedPreferences=MyApplication.getInstance().getSharedPreferences("BBY_GLOBAL_INFO",MODE_MULTI_PROCESS);
				        	SharedPreferences.Editor mEditor=mSharedPreferences.edit();
				        	// Stores the MD5 of the new password under "pwd" before the success
				        	// message, so the saved credential is current when the screens close.
				        	mEditor.putString("pwd",T_Protocol.MD5(firstNewLoginPwd.getText().toString()));
				        	mEditor.commit();
				        	handler.sendEmptyMessage(mymessage.MOBILE_VERIFY_SUCCESS);
				        }
				        else
				        {
				            Message msg=new Message();
				            msg.what=mymessage.MOBILE_VERIFY_FAILED;
				            msg.arg1=ret;
				            handler.sendMessage(msg);
				        }
					}
				}.start();
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		getContentResolver().unregisterContentObserver(conObserver);
		
		MyApplication.getInstance().removePointActivity(this);
	}
	
	/**
	 * 内容观察者
	 * @abstract SmsContent
	 *
	 */
    class SmsContent extends ContentObserver 
    {   
        private Cursor cursor = null;   
      
        public SmsContent(Handler handler) 
        {   
            // The handler passed in is created on the main thread in onCreate, so onChange is
            // delivered there and may set the EditText directly.
            super(handler);   
        }   
        @Override  
        public void onChange(boolean selfChange) 
        {   
            super.onChange(selfChange);   
            // 读取收件箱中的短信，最新的在前
            cursor = mContentResolver.query(Uri.parse("content://sms/inbox"),new String[] { "_id", "address", "read","body" },null, null, "_id desc");
            if (cursor != null) 
            {   
                if (cursor.getCount() > 0) 
                {   
                    ContentValues values = new ContentValues();   
                    values.put("read", "1");
                    // Moves from before the first row onto it; the count check above ensures a row
                    // exists.
                    cursor.moveToNext();   
                    int smsbodyColumn = cursor.getColumnIndex("body"); 
                    String smsBody = cursor.getString(smsbodyColumn);  
                    String addrBody = cursor.getString(cursor.getColumnIndex("address")) ;
                    // Only senders whose address begins with 106 fill the field, with the code
                    // getDynamicPass pulls out of the message body.
                    if (addrBody.startsWith("106")) 
                    {
                    	recodeEdit.setText(T_RuntimeManager.getDynamicPass(smsBody)); 
                    }
                }   
            }  
            // The cursor is closed whether or not a row was read.
            if (cursor != null)
            {
            	cursor.close();
            }
            
        }   
    }  
}
