/*
 * Registration screen that checks the phone number, username and password, then submits them
 * through T_Protocol.mobileRegister on a worker thread. The worker prepares its own Looper so the
 * error popup it shows has a queue. It ends that loop when the popup is dismissed, or quits the
 * loop at once on success. The progress dialog is shown and hidden only through handler messages.
 * After a successful registration, the entered values are passed to ActivityRegisterPhoneValidate.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Selection;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ActivityRegister extends Activity implements View.OnClickListener {
	
	/**
	 * Built once by registerCheckLoad and shown or hidden only through handler messages, so the
	 * worker thread never touches the dialog directly.
	 */
	private AlertDialog alertDialog;
    /**
     * The most recently shown error popup; its OK button dismisses it through itemsOnClick.
     */
    RegisterPopupWindow menuWindow;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case mymessage.SHOW_REGISTERDIALOG: // show the progress dialog
				alertDialog.show();
				break;
			case mymessage.DISMISS_REGISTERDIALOG: // dismiss the progress dialog
				alertDialog.dismiss();
				break;
			case mymessage.DISMISSDIALOG_ERRINFO: // registration failed
				alertDialog.dismiss();
				break;
			}
		}
	};

	private EditText mobileMsg;
	private EditText accountMsg;
	private EditText passwordMsg;

	private ImageButton registerBack;
	private ImageView passwordVisual;
	private Button nextBtn;
	private TextView registerRule;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		MyApplication.getInstance().addActivity(this);
		// Must run before any handler message arrives, because every handler case dereferences
		// alertDialog.
		registerCheckLoad();
		nextBtn = (Button) findViewById(R.id.register_next_btn);
		nextBtn.setOnClickListener(this);

		registerBack = (ImageButton) findViewById(R.id.register_back_btn);
		registerBack.setOnClickListener(this);

		mobileMsg = (EditText) findViewById(R.id.mobile_text);
		accountMsg = (EditText) findViewById(R.id.account_text);
		passwordMsg = (EditText) findViewById(R.id.password_text);

		passwordVisual = (ImageView) findViewById(R.id.pwd_visual);
		passwordVisual.setOnClickListener(this);

		registerRule = (TextView) findViewById(R.id.register_rule);
		registerRule.setOnClickListener(this);
		registerRule.setText(Html.fromHtml("<u>简单软件许可及服务条款</u>"));
	}
	
	/**
	 * True while the password is masked; each tap on the eye icon flips it and swaps the icon and
	 * input type.
	 */
	boolean change = true;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back_btn:
			ActivityRegister.this.finish();
			break;
		case R.id.pwd_visual:
			if (change == true) {
				passwordVisual.setImageResource(R.drawable.register_visual);
				passwordMsg
						.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				Editable etable = passwordMsg.getText();
				// Puts the caret back at the end of the text after the input type changes.
				Selection.setSelection(etable, etable.length());
				change = change ? false : true;
			} else {
				passwordVisual.setImageResource(R.drawable.register_gone);
				passwordMsg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				Editable etable = passwordMsg.getText();
				Selection.setSelection(etable, etable.length());
				change = change ? false : true;
			}
			break;
		case R.id.register_next_btn:
			new Thread() {
				public synchronized void run() {
					// Gives this worker thread a Looper so the error popup shown from it has a
					// message queue; loop() then runs that queue until the popup is dismissed.
					Looper.prepare();
					int regRet;
					if (T_RuntimeManager
							.isRealPhoneNumber(mobileMsg.getText().toString()) == false) {
						registerErrMenu("手机号码错误", "无效的手机号码");
					} else if (accountMsg.getText().length() < 3) {
						registerErrMenu("用户名格式错误", "用户名长度不能小于 3 个字符");
					} else if (passwordMsg.getText().length() < 6) {
						registerErrMenu("密码格式错误", "密码长度不能少于6个字符");
					} else {
						handler.sendEmptyMessage(mymessage.SHOW_REGISTERDIALOG);
						regRet = T_Protocol.mobileRegister(accountMsg
								.getText().toString(), mobileMsg.getText()
								.toString(), passwordMsg.getText().toString());
						// PROTOCOL_SUCCESS is the protocol's success code
						if (mymessage.PROTOCOL_SUCCESS == regRet) {
							// The phone number, username and password are passed on as extras to
							// ActivityRegisterPhoneValidate.
							Intent intent = new Intent();
							intent.setClass(ActivityRegister.this,
									ActivityRegisterPhoneValidate.class);
							intent.putExtra("MOBILEPHONE", mobileMsg.getText()
									.toString());
							intent.putExtra("ACCOUNTINFO", accountMsg.getText()
									.toString());
							intent.putExtra("PASSWORDINFO",
									passwordMsg.getText().toString());
							startActivity(intent);
							handler.sendEmptyMessage(mymessage.DISMISS_REGISTERDIALOG);
							// No popup was shown on this path, so the looper is quit before loop()
							// is reached; loop() then returns and the thread ends.
							Looper.myLooper().quit();
						} else {
							// The dialog is dismissed before the failure popup, so the two never
							// show together.
							handler.sendEmptyMessage(mymessage.DISMISSDIALOG_ERRINFO);
							registerErrMenu("注册失败",T_Protocol.transErrorMsg(regRet));
						}
					}
					Looper.loop();
				};
			}.start();

			break;
		case R.id.register_rule:
			Intent intent = new Intent();
			intent.setClass(this, ActivityLicenseAndTermsOfService.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Must be called on a thread whose Looper is prepared, since the dismiss listener quits that
	 * thread's looper. The popup is centred over the register_menu view.
	 */
	public void registerErrMenu(String errName, String errInfo) {

		menuWindow = new RegisterPopupWindow(this, itemsOnClick, errName,
				errInfo);

		menuWindow.showAtLocation((View) this.findViewById(R.id.register_menu),
				Gravity.CENTER, 0, 0);
		// The popup lives on the worker thread that shows it; once it is gone, that thread's
		// looper has nothing left to run and quits.
		final Looper looper = Looper.myLooper();
		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				looper.quit();
			}
		});
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_register_ok:
				menuWindow.dismiss();
				break;
			default:
				break;
			}
		}

	};

	public void registerCheckLoad() {
		// The dialog's content is the login_progress layout with its text replaced, its window
		// alpha is set to 0.6 so it shows partly transparent, and it wraps its content.
		alertDialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(
				R.layout.login_progress, null);
		TextView loadText = (TextView) view.findViewById(R.id.textView1);
		loadText.setText("正在提交，请稍后...");
		alertDialog.setView(view);

		Window windowSU = alertDialog.getWindow();
		WindowManager.LayoutParams lp = windowSU.getAttributes();
		lp.alpha = 0.6f;
		windowSU.setAttributes(lp);
		alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
	}
	
	@Override  
    protected void onDestroy() {  
        super.onDestroy();  
        // Removes this screen from the application's activity registry, pairing the addActivity
        // call in onCreate.
        MyApplication.getInstance().removePointActivity(this);   
    }  
}
