/*
 * Lets the user request an SMS code for the mobile number stored in T_RuntimeManager.userInfo,
 * then submit that code as the check that opens ActivityMobileVerifyAgain. Each button starts a
 * worker thread that calls T_Protocol.ServiceMobileVerify and posts the result to handler on the
 * main thread. The handler hides the progress dialog through T_RuntimeManager.tHandler, shows or
 * clears the error row, or starts the next screen. An SMS content observer, registered in onCreate
 * and removed in onDestroy, copies a code from new inbox messages into the input field, and
 * aInstance refers to the running screen between those two calls.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivityChangeMobileVerify extends Activity implements OnClickListener
{
	private Context context;
	private ContentResolver mContentResolver = null;
	private ContentObserver conObserver;
	private EditText changeMobileRecode;
	private TextView getChangeMobileBtn;
	private Button unbundMobile;
	private LinearLayout errLayout;
	private TextView errText;
	private TextView changeMobileNotice;
	private ImageButton backButton;
	/**
	 * Set in onCreate and cleared in onDestroy, so any reader must expect null when no instance is
	 * live.
	 */
	public static ActivityChangeMobileVerify aInstance = null;

	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_mobile_verify);
		
		context = this;
		aInstance = this;
		MyApplication.getInstance().addActivity(this);
		
		// Runs before any SHOW_DIALOG message this screen sends to tHandler.
		T_RuntimeManager.loadProgressAlertDialog(context);
		
		this.changeMobileNotice = (TextView)this.findViewById(R.id.changemobile_notice);
		this.changeMobileNotice.setText("为了你的帐号安全,请输入你手机" + T_RuntimeManager.userInfo.userMobile + "收到的验证码,点击获取");
		
		this.backButton = (ImageButton)this.findViewById(R.id.changemobile_verify_back_btn);
		this.backButton.setOnClickListener(this);
		
		this.changeMobileRecode = (EditText)this.findViewById(R.id.changemobile_recode_edit);
		this.getChangeMobileBtn = (TextView)this.findViewById(R.id.changemobile_recode_btn);
		this.getChangeMobileBtn.setOnClickListener(this);
		
		this.unbundMobile = (Button)this.findViewById(R.id.unbund_mobile_btn);
		this.unbundMobile.setOnClickListener(this);
		
		this.errLayout = (LinearLayout)this.findViewById(R.id.changemobile_verify_errlayout);
		this.errText = (TextView)this.findViewById(R.id.changemobile_verify_errmsg);
		
		conObserver = new SmsContent(new Handler());
		mContentResolver = this.getContentResolver();
		this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, conObserver);
	}
	
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.changemobile_verify_back_btn:
			{
				this.finish();
				break;
			}
			
			case R.id.changemobile_recode_btn:
			{
				// Only acts when the label is exactly one of these two texts; while
				// REGISTER_GET_CODE has put a countdown label on it, taps are ignored until
				// REGISTER_RESTART_GET_CODE restores the re-fetch label.
				if(!this.getChangeMobileBtn.getText().toString().equals("点击重新获取") && !this.getChangeMobileBtn.getText().toString().equals("获取验证码"))
				{
					break;
				}
				
				// Every reply case in handler sends DISMISS_DIALOG to tHandler, pairing with this message.
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
				
				Thread thread = new Thread()
				{  
				    public void run() 
				    { 
				    	int ret = T_Protocol.ServiceMobileVerify(1, T_RuntimeManager.userInfo.userMobile, "", "");
				    	
				    	// PROTOCOL_SUCCESS is the only return treated as success; any other value
				    	// travels in arg1 to transErrorMsg.
				    	if(ret == mymessage.PROTOCOL_SUCCESS)
				    	{
				    		handler.sendEmptyMessage(mymessage.GETRECODE_SUCCESS);
				    		
				    		// Receives handler, so any messages it posts are handled by the cases
				    		// below on the main thread.
				    		T_RuntimeManager.showReSendCodeTime(handler);
				    	}
				    	else
				    	{
				    		Message msg = new Message();
				    		msg.what = mymessage.GETRECODE_FAILED;
				    		msg.arg1 = ret;
				    		handler.sendMessage(msg);
				    	}
				    }  
				};
				thread.start();
				
				break;
			}
			
			case R.id.unbund_mobile_btn:
			{
				// Shown before the thread starts; both verify reply cases dismiss it.
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
				
				Thread thread = new Thread()
				{  
				    public void run() 
				    {
				    	// Action 4 sends the code as typed; an empty field is still sent, and a
				    	// rejection comes back as MOBILE_VERIFY_FAILED.
				    	int ret = T_Protocol.ServiceMobileVerify(4, T_RuntimeManager.userInfo.userMobile, changeMobileRecode.getText().toString(), "");
				    	
				    	if(ret == mymessage.PROTOCOL_SUCCESS)
				    	{
				    		handler.sendEmptyMessage(mymessage.MOBILE_VERIFY_SUCCESS);
				    	}
				    	else
				    	{
				    		Message msg = new Message();
				    		msg.what = mymessage.MOBILE_VERIFY_FAILED;
				    		msg.arg1 = ret;
				    		handler.sendMessage(msg);
				    	}
				    }  
				};
				thread.start();
				
				break;
			}
			
			default:
				break;
		}
	}
	
	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views; worker threads only post to it.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case mymessage.MOBILE_VERIFY_SUCCESS: //修改绑定手机成功
				{
					T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
					
					errText.setText("");
					errLayout.setVisibility(View.GONE);
					
					//成功进入手机验证界面
					Intent intent = new Intent();
					// This screen is not finished, so it stays beneath ActivityMobileVerifyAgain.
					intent.setClass(context, ActivityMobileVerifyAgain.class);
					startActivity(intent);
					
					break;
				}

		    	case mymessage.MOBILE_VERIFY_FAILED: //修改绑定手机失败
				{
					T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
					
					errText.setText(T_Protocol.transErrorMsg(msg.arg1));
					errLayout.setVisibility(View.VISIBLE);
					
					break;
				}
		    	
		    	case mymessage.GETRECODE_FAILED: //获取验证码失败
				{
					T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
					
					errText.setText(T_Protocol.transErrorMsg(msg.arg1));
					errLayout.setVisibility(View.VISIBLE);
					
					break;
				}
		    	
		    	case mymessage.GETRECODE_SUCCESS: //获取验证码成功
				{
					T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
					
					errText.setText("");
					errLayout.setVisibility(View.GONE);
					
					break;
				}
		    	
		    	case mymessage.REGISTER_GET_CODE:
		    	{
		    		// arg1 is shown as the remaining count, e.g. arg1 = 45 gives the label
		    		// 重新获取(45), which no longer matches either idle text checked in onClick.
		    		getChangeMobileBtn.setText("重新获取(" + msg.arg1 + ")");
		    		
		    		break;
		    	}
		    	
		    	case mymessage.REGISTER_RESTART_GET_CODE:
		    	{
		    		getChangeMobileBtn.setText("点击重新获取");
		    		
		    		break;
		    	}

			}
		}
	};
	
	class SmsContent extends ContentObserver
	{
		private Cursor cursor = null;

		public SmsContent(Handler handler)
		{
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange)
		{
			super.onChange(selfChange);
			// Sorting by _id descending puts the newest inbox message in the first row.
			cursor = mContentResolver.query(Uri.parse("content://sms/inbox"), new String[] { "_id", "address", "read", "body" }, null, null, "_id desc");
			
			if(cursor != null && cursor.getCount() > 0)
			{
				ContentValues values = new ContentValues();
				values.put("read", "1");
				// A fresh cursor sits before the first row; this moves it to row 0, the newest
				// message, and getCount() > 0 above guarantees that row exists.
				cursor.moveToNext();
				
				int smsbodyColumn = cursor.getColumnIndex("body");
				String smsBody = cursor.getString(smsbodyColumn);
								
				// Only senders whose address begins with 106 fill the field; other messages leave
				// the typed text alone.
				if(cursor.getString(cursor.getColumnIndex("address")).startsWith("106"))
				{
					changeMobileRecode.setText(T_RuntimeManager.getDynamicPass(smsBody));
				}
			}
			
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		aInstance = null;
		// Pairs with the registration in onCreate so the observer stops receiving SMS changes once
		// the screen is gone.
		this.getContentResolver().unregisterContentObserver(conObserver);
		MyApplication.getInstance().removePointActivity(this);
	}
}
