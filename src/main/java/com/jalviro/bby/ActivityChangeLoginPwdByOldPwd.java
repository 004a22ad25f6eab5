/*
 * Changes the login password after the user types the old one and the new one twice. onClick
 * checks lengths and that the two new entries match, then calls the service on a worker thread.
 * The result comes back as a message to handler, which shows the error row or closes both this
 * screen and the chooser. On success the MD5 of the new password replaces the stored "pwd"
 * preference before the success message is sent.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 修改登录密码
 * @abstract ActivityChangeLoginPwdByOldPwd
 *
 */
public class ActivityChangeLoginPwdByOldPwd extends Activity implements View.OnClickListener
{
	private EditText oldPwdEdit=null;
	private ImageButton backButton=null;
	private Button saveButton=null;
	private EditText firstNewPwdEdit=null;
	private EditText secondNewPwdEdit=null;
	private LinearLayout errLayout=null;
	private TextView errText=null;
	private Context context=null;
	
    /**
     * Created as a field while the activity is constructed on the main thread, so it binds to the
     * main looper and can touch views on the worker's messages.
     */
    private Handler handler=new Handler()
    {
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{
			case mymessage.CHANGELOGIN_PWD_FAILED:
				errLayout.setVisibility(View.VISIBLE);
				// arg1 carries the service's return code, turned into readable text by
				// transErrorMsg.
				errText.setText(T_Protocol.transErrorMsg(msg.arg1));
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
				break;
			case mymessage.CHANGELOGIN_PWD_SUCCESS:
				errLayout.setVisibility(View.GONE);
				errText.setText("");
				
				Toast.makeText(context, "修改成功", Toast.LENGTH_LONG).show();
                finish();
                // Also closes the chooser that opened this screen, through its static instance, so
                // the user lands back past both.
                ActivityChangeLoginPwd.lInstance.finish();
				T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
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
		setContentView(R.layout.activity_changeloginpwd_by_oldpwd);
		context=this;
		MyApplication.getInstance().addActivity(this);
		// Set up with this activity before any SHOW_DIALOG or DISMISS_DIALOG reaches tHandler.
		T_RuntimeManager.loadProgressAlertDialog(context);
		
		backButton=(ImageButton) findViewById(R.id.change_loginpwd_byoldpwd_back_btn);
		backButton.setOnClickListener(this);
		oldPwdEdit=(EditText) findViewById(R.id.old_loginpwd_edit);
		firstNewPwdEdit=(EditText) findViewById(R.id.new_loginpwd_edit);
		secondNewPwdEdit=(EditText) findViewById(R.id.new_loginpwd_second_edit);
		saveButton=(Button) findViewById(R.id.new_loginpwd_save_edit);
		saveButton.setOnClickListener(this);
		
		errLayout=(LinearLayout) findViewById(R.id.changepwd_byoldpwd_errlayout);
		errText=(TextView) findViewById(R.id.changepwd_byoldpwd_errmsg);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_loginpwd_byoldpwd_back_btn:
			finish();
			break;
		case R.id.new_loginpwd_save_edit:
			// The old and the first new password each need at least six characters; "abc12" (five)
			// fails here. The second entry is checked only by the equality test that follows.
			if(oldPwdEdit.getText().toString().length()<6||firstNewPwdEdit.getText().toString().length()<6)
			{
				errLayout.setVisibility(View.VISIBLE);
			    errText.setText("密码长度至少6位");
			}
			else if(!firstNewPwdEdit.getText().toString().equals(secondNewPwdEdit.getText().toString()))
			{
				errLayout.setVisibility(View.VISIBLE);
			    errText.setText("输入的密码不一致");
			}
			else
			{
				new Thread()
				{
					@Override
					public void run()
					{
						Looper.prepare();
						T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
			    		// Any return value other than PROTOCOL_SUCCESS is passed to the handler as
			    		// arg1 of the failure message.
			    		int ret=T_Protocol.ServiceChangePwdByOldPwd(0, oldPwdEdit.getText().toString(),firstNewPwdEdit.getText().toString());
			    		if(ret==mymessage.PROTOCOL_SUCCESS)
				        {
				        	// Saved before the success message, so the stored credential already
				        	// matches the new password when the screens close.
				        	SharedPreferences mSharedPreferences=MyApplication.getInstance().getSharedPreferences("BBY_GLOBAL_INFO",MODE_MULTI_PROCESS);
				        	SharedPreferences.Editor mEditor=mSharedPreferences.edit();
				        	mEditor.putString("pwd",T_Protocol.MD5(firstNewPwdEdit.getText().toString()));
				        	mEditor.commit();
				        	handler.sendEmptyMessage(mymessage.CHANGELOGIN_PWD_SUCCESS);
				        }
				        else
				        {
				            Message msg=new Message();
				            msg.what=mymessage.CHANGELOGIN_PWD_FAILED;
				            msg.arg1=ret;
				            handler.sendMessage(msg);
				        }
			    		// Nothing is posted to this thread's looper: it quits, and the thread ends.
			    		Looper.myLooper().quit();
			    		Looper.loop();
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
		MyApplication.getInstance().removePointActivity(this);
	}
}
