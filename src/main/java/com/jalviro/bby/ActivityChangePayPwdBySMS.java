/*
 * Changes the pay password using an SMS code. The get-code label requests a code for the stored
 * number, and the save button sends that code with the new password in one
 * T_Protocol.ServiceMobileVerify call. Both requests run on worker threads and report through
 * handler on the main thread, which dismisses the progress dialog, updates the error row and
 * drives the get-code countdown label. On success it closes this screen and the
 * ActivityChangePayPwd chooser. An SMS observer, registered in onCreate and removed in onDestroy,
 * fills the code field from the newest inbox message.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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

public class ActivityChangePayPwdBySMS extends Activity implements OnClickListener
{
	private Context context;
	private TextView changePwdBySMS, getRecodeBtn;
	private ImageButton backButton;
	private EditText recodeEdit;
	private EditText firstNewLoginPwd, secondNewLoginPwd;
	private Button saveButton;
	private LinearLayout changePwdErrLayout;
	private TextView errText;
	
	private ContentResolver mContentResolver = null;
	private ContentObserver conObserver;
	
	private TextView mobileNotice;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changeloginpwd_by_sms);
		
		context = this;
		MyApplication.getInstance().addActivity(this);
		
		T_RuntimeManager.loadProgressAlertDialog(context);
		
		this.mobileNotice = (TextView)this.findViewById(R.id.mobile_notice);
		// Builds the prompt around the stored mobile number; the chooser only opens this screen
		// when that number is non-empty.
		this.mobileNotice.setText("请输入" + T_RuntimeManager.userInfo.userMobile + "收到的验证码,点击获取");
		
		this.backButton = (ImageButton)this.findViewById(R.id.change_loginpwd_bysms_back_btn);
		this.backButton.setOnClickListener(this);
		
		this.getRecodeBtn = (TextView)this.findViewById(R.id.get_recode_btn);
		this.getRecodeBtn.setOnClickListener(this);
		
		this.recodeEdit = (EditText)this.findViewById(R.id.sms_recode_edit);
		this.firstNewLoginPwd = (EditText)this.findViewById(R.id.sms_new_loginpwd_edit);
		this.secondNewLoginPwd = (EditText)this.findViewById(R.id.sms_new_loginpwd_second_edit);
		
		this.saveButton = (Button)this.findViewById(R.id.sms_new_loginpwd_save_edit);
		this.saveButton.setOnClickListener(this);
		
		this.changePwdErrLayout = (LinearLayout)this.findViewById(R.id.sms_changepwd_byoldpwd_errlayout);
		this.errText = (TextView)this.findViewById(R.id.changepwd_bysms_errmsg);
		
		this.changePwdBySMS = (TextView)this.findViewById(R.id.change_pwd_type_sms);
		this.changePwdBySMS.setText("支付密码修改");
		
		conObserver = new SmsContent(new Handler());
		mContentResolver = this.getContentResolver();
		this.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, conObserver);
	}
	
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.change_loginpwd_bysms_back_btn:
			{
				this.finish();
				
				break;
			}
			
			case R.id.get_recode_btn:
			{
				// Ignores taps unless the label is exactly one of these two texts, so the
				// countdown text set by REGISTER_GET_CODE blocks a repeat request until
				// REGISTER_RESTART_GET_CODE puts back the re-fetch label.
				if(!this.getRecodeBtn.getText().toString().equals("点击重新获取") && !this.getRecodeBtn.getText().toString().equals("获取验证码"))
				{
					break;
				}
				
				// Paired with DISMISS_DIALOG in both GETRECODE reply cases.
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
				
				Thread thread = new Thread()
				{  
				    public void run() 
				    {  
				    	// Action 8 asks only for a code, so the code and password arguments are
				    	// empty; success also starts showReSendCodeTime with handler.
				    	int ret = T_Protocol.ServiceMobileVerify(8, T_RuntimeManager.userInfo.userMobile, "", "");
				    	
				    	if(ret == mymessage.PROTOCOL_SUCCESS)
				    	{
				    		handler.sendEmptyMessage(mymessage.GETRECODE_SUCCESS);
				    		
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
			
			case R.id.sms_new_loginpwd_save_edit:
			{
				// Both new-password fields must be at least 6 characters and then equal; the SMS
				// code field is not checked here and is sent as typed, so a rejected code comes
				// back as MOBILE_VERIFY_FAILED.
				if((firstNewLoginPwd.getText().toString().length() < 6) || (secondNewLoginPwd.getText().toString().length() < 6))
				{
					changePwdErrLayout.setVisibility(View.VISIBLE);
					errText.setText("密码长度至少6位");
					
					break;
				}
				
				if(!firstNewLoginPwd.getText().toString().equals(secondNewLoginPwd.getText().toString()))
				{
					changePwdErrLayout.setVisibility(View.VISIBLE);
					errText.setText("输入的密码不一致");
					
					break;
				}
				
				// Every reply case in handler sends DISMISS_DIALOG to tHandler, pairing with this message.
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
				
				Thread thread = new Thread()
				{  
				    public void run() 
				    {  
				    	// One call carries the number, the typed code and the new password.
				    	// PROTOCOL_SUCCESS alone means success; any other value goes in arg1 to
				    	// transErrorMsg.
				    	int ret = T_Protocol.ServiceMobileVerify(9, T_RuntimeManager.userInfo.userMobile, recodeEdit.getText().toString(), firstNewLoginPwd.getText().toString());
				    	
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
	
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
		    	// On success this screen and the chooser are finished through pInstance; unlike
		    	// the old-password path, no toast is shown.
		    	case mymessage.MOBILE_VERIFY_SUCCESS: //修改成功
				{
					T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
					
					finish();
					ActivityChangePayPwd.pInstance.finish();
					
					errText.setText("");
					changePwdErrLayout.setVisibility(View.GONE);
					
					break;
				}
		    	
		    	case mymessage.MOBILE_VERIFY_FAILED: //修改失败
				{
					T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
					
					errText.setText(T_Protocol.transErrorMsg(msg.arg1));
					changePwdErrLayout.setVisibility(View.VISIBLE);
					
					break;
				}
		    	
		    	case mymessage.GETRECODE_FAILED: //获取验证码失败
				{
					T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
					
					errText.setText(T_Protocol.transErrorMsg(msg.arg1));
					changePwdErrLayout.setVisibility(View.VISIBLE);
					
					break;
				}
		    	
		    	case mymessage.GETRECODE_SUCCESS: //获取验证码成功
				{
					T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
					
					errText.setText("");
					changePwdErrLayout.setVisibility(View.GONE);
					
					break;
				}
		    	
		    	case mymessage.REGISTER_GET_CODE:
		    	{
		    		// arg1 becomes the count inside the label, e.g. arg1 = 30 gives 重新获取(30),
		    		// which fails the idle-label test in onClick.
		    		getRecodeBtn.setText("重新获取(" + msg.arg1 + ")");
		    		
		    		break;
		    	}
		    	
		    	case mymessage.REGISTER_RESTART_GET_CODE:
		    	{
		    		getRecodeBtn.setText("点击重新获取");
		    		
		    		break;
		    	}
			}
		}
	};
	
	/**
	 * Same inbox reader as in ActivityChangeMobileVerify, writing into recodeEdit instead.
	 */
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
			// Newest message first, because rows are ordered by _id descending.
			cursor = mContentResolver.query(Uri.parse("content://sms/inbox"), new String[] { "_id", "address", "read", "body" }, null, null, "_id desc");
			
			
			if(cursor != null && cursor.getCount() > 0)
			{
				ContentValues values = new ContentValues();
				values.put("read", "1");
				// Moves from before the first row to row 0; the count check above ensures that row
				// exists, so only the newest message is read.
				cursor.moveToNext();
				
				int smsbodyColumn = cursor.getColumnIndex("body");
				String smsBody = cursor.getString(smsbodyColumn);
								
				// Only a sender address starting with 106 fills the field, via getDynamicPass on
				// the message body.
				if(cursor.getString(cursor.getColumnIndex("address")).startsWith("106"))
				{
					recodeEdit.setText(T_RuntimeManager.getDynamicPass(smsBody));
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
		
		// Undoes the registration made in onCreate so SMS changes stop reaching this screen.
		this.getContentResolver().unregisterContentObserver(conObserver);
		MyApplication.getInstance().removePointActivity(this);
	}
}
