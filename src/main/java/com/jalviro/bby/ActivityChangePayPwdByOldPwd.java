/*
 * Changes the pay password by checking the old one. The save button validates the three fields
 * locally, then a worker thread calls T_Protocol.ServiceChangePwdByOldPwd and posts
 * CHANGELOGIN_PWD_SUCCESS or CHANGELOGIN_PWD_FAILED to handler on the main thread. Success shows a
 * toast and closes both this screen and the ActivityChangePayPwd chooser; failure shows the
 * translated error in the error row. The progress dialog is shown from the worker and dismissed by
 * each reply case.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ActivityChangePayPwdByOldPwd extends Activity implements OnClickListener
{
	private Context context;
	private TextView changePwdByOld;
	private ImageButton backButton;
	
	private EditText oldPwdEdit, firstNewPwdEdit, secondNewPwdEdit;
	private Button saveButton;
	
	private LinearLayout errLayout;
	private TextView errText;
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changeloginpwd_by_oldpwd);
		
		context = this;
		MyApplication.getInstance().addActivity(this);
		
		T_RuntimeManager.loadProgressAlertDialog(context);
		
		this.backButton = (ImageButton)this.findViewById(R.id.change_loginpwd_byoldpwd_back_btn);
		this.backButton.setOnClickListener(this);
		
		this.oldPwdEdit = (EditText)this.findViewById(R.id.old_loginpwd_edit);
		this.firstNewPwdEdit = (EditText)this.findViewById(R.id.new_loginpwd_edit);
		this.secondNewPwdEdit = (EditText)this.findViewById(R.id.new_loginpwd_second_edit);
		
		this.saveButton = (Button)this.findViewById(R.id.new_loginpwd_save_edit);
		this.saveButton.setOnClickListener(this);
		
		this.errLayout = (LinearLayout)this.findViewById(R.id.changepwd_byoldpwd_errlayout);
		this.errText = (TextView)this.findViewById(R.id.changepwd_byoldpwd_errmsg);
		
		this.changePwdByOld = (TextView)this.findViewById(R.id.change_pwd_type_oldpwd);
		this.changePwdByOld.setText("支付密码修改");
	}
	
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.change_loginpwd_byoldpwd_back_btn:
			{
				this.finish();
				break;
			}
			
			case R.id.new_loginpwd_save_edit:
			{
				// Length is checked only on the old password and the first new one; the second new
				// field is held to the same rule through the equality check below, e.g. abc123 and
				// abc12 pass this test and then fail the match.
				if((oldPwdEdit.getText().toString().length() < 6) || (firstNewPwdEdit.getText().toString().length() < 6))
				{
					errLayout.setVisibility(View.VISIBLE);
					errText.setText("密码长度至少6位");
					
					break;
				}
				
				// Any failed check shows its message and stops here without starting a thread, so
				// no server call is made.
				if(!firstNewPwdEdit.getText().toString().equals(secondNewPwdEdit.getText().toString()))
				{
					errLayout.setVisibility(View.VISIBLE);
					errText.setText("输入的密码不一致");
					
					break;
				}
				
				Thread thread = new Thread()
				{  
				    public void run() 
				    {  
				    	Looper.prepare();
				    	// Unlike the other screens, this progress message is sent from the worker
				    	// thread. Both reply cases send DISMISS_DIALOG to pair with it.
				    	T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
				    	
				    	// PROTOCOL_SUCCESS alone counts as success; any other value goes in arg1 to
				    	// transErrorMsg.
				    	int ret = T_Protocol.ServiceChangePwdByOldPwd(1, oldPwdEdit.getText().toString(), firstNewPwdEdit.getText().toString());
				    	
				    	if(ret == mymessage.PROTOCOL_SUCCESS)
				    	{
				    		handler.sendEmptyMessage(mymessage.CHANGELOGIN_PWD_SUCCESS);
				    	}
				    	else
				    	{
				    		Message msg = new Message();
				    		msg.what = mymessage.CHANGELOGIN_PWD_FAILED;
				    		msg.arg1 = ret;
				    		handler.sendMessage(msg);
				    	}
				    	
				    	// Nothing is posted to this thread's looper: it quits, and the thread ends.
				    	Looper.myLooper().quit();
				    	Looper.loop();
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
	 * Field-initialised on the main thread, so its cases run there and can update views, show
	 * toasts and finish activities.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
		    	case mymessage.CHANGELOGIN_PWD_SUCCESS: //成功
				{
					errLayout.setVisibility(View.GONE);
					errText.setText("");
					
					Toast.makeText(context, "修改成功", Toast.LENGTH_LONG).show();
					
					// Finishes this screen and then the chooser through its static pInstance,
					// taking the user back past both.
					finish();
					ActivityChangePayPwd.pInstance.finish();
					
					// Dismissed after both finish calls; the failure case below dismisses too, so
					// each SHOW_DIALOG sent by the worker is matched.
					T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
					
					break;
				}
		    	
		    	case mymessage.CHANGELOGIN_PWD_FAILED: //失败
				{
					errLayout.setVisibility(View.VISIBLE);
					// The error row stays visible with the translated message, and the typed
					// fields are kept for another try.
					errText.setText(T_Protocol.transErrorMsg(msg.arg1));
					
					T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
					
					break;
				}
			}
		}
	};
	
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Matches the addActivity call made in onCreate.
		MyApplication.getInstance().removePointActivity(this);
	}
}
