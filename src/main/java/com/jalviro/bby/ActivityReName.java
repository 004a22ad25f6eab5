/*
 * Edits the user's display name, which is prefilled from the "USERNAME" extra with the cursor at
 * the end. Saving sends the text to the server on a worker thread using field code 2. On success
 * it returns the name as "ReNameOk" with RESULT_OK and closes; on failure it shows the translated
 * error and stays open.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

public class ActivityReName extends Activity implements View.OnClickListener {

	private EditText reNameEdit;
	private ImageButton leftBackBtn;
	private ImageButton rightSaveBtn;
	private String reNameText;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_rename);
		context = this;
		
		MyApplication.getInstance().addActivity(this);

		reNameText = getIntent().getStringExtra("USERNAME");

		leftBackBtn = (ImageButton) findViewById(R.id.rename_back_btn);
		leftBackBtn.setOnClickListener(this);

		rightSaveBtn = (ImageButton) findViewById(R.id.rename_save_btn);
		rightSaveBtn.setOnClickListener(this);

		reNameEdit = (EditText) findViewById(R.id.rename_edit);
		reNameEdit.setText(reNameText);
		// The selection is set at the text length so the cursor sits after the last character, for
		// example at 3 for "abc"; the extra has to be present, because length() is called on it.
		reNameEdit.setSelection(reNameText.length());

	}

	@Override
	protected void onResume() {
		super.onResume();
		T_RuntimeManager.loadProgressAlertDialog(context);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rename_back_btn:
			finish();
			break;
		case R.id.rename_save_btn:
			new Thread() {
				@Override
				public void run() {
					// Toast.makeText on a non-main thread needs a Looper on that thread, and
					// Looper.loop then keeps the thread processing messages.
					Looper.prepare();
					T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.SHOW_DIALOG);
					// The text is read from the field at the moment of sending, so edits made
					// after the tap are not included.
					int ret = T_Protocol.ServiceModifyUserInfo(2,reNameEdit.getText().toString());
					if (ret == mymessage.PROTOCOL_SUCCESS) {
						// This intent only carries the result extra back to the caller's
						// onActivityResult.
						Intent intent = new Intent(context,ActivityPersonalInfo.class);
						intent.putExtra("ReNameOk", reNameEdit.getText().toString());
						ActivityReName.this.setResult(Activity.RESULT_OK, intent);
						// DISMISS_DIALOG is sent on both paths to balance the SHOW_DIALOG sent above.
						T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
						finish();
					} else {
						T_RuntimeManager.tHandler.sendEmptyMessage(mymessage.DISMISS_DIALOG);
						Toast.makeText(context, T_Protocol.transErrorMsg(ret),
								Toast.LENGTH_LONG).show();
					}
					Looper.loop();
				}
			}.start();
			break;
		}
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removePointActivity(this);
	}
}
