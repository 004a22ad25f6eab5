/*
 * Shows an app-editing web page in a WebView for the app whose id comes in the launching intent's
 * EDITAPPID extra. The URL carries the signed-in user's id, token and that app id, and is loaded
 * only when all three are present; otherwise the view stays blank, and the back button closes the
 * screen.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

/**
 * 应用编辑界面
 * @abstract ActivityAppEdit
 *
 */
public class ActivityAppEdit extends Activity implements View.OnClickListener
{
	private ImageButton backButton=null;
	private int appid=0;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_editapp_webview);
		MyApplication.getInstance().addActivity(this);
		
		// -1 is both the default when the extra is absent and the value that stops the page from
		// loading below.
		appid=this.getIntent().getIntExtra("EDITAPPID", -1);
		
		backButton=(ImageButton) findViewById(R.id.webview_back_btn);
		backButton.setOnClickListener(this);
		WebView v=(WebView) findViewById(R.id.webview);
        v.setWebViewClient(new webViewClient());		
		
        if(appid!=-1&&T_Protocol.getCurrentUserID()!=-1&&!"".equals(T_Protocol.getCurrentUserToken()))
		{
        	v.loadUrl("https://dev.appcloud.example/cloudapp/appedit?uid="+T_RuntimeManager.userInfo.userID+"&token="+T_Protocol.getCurrentUserToken()+"&appid="+appid);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webview_back_btn:
			finish();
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

	class webViewClient extends WebViewClient
	{
		/**
		 * Loading the URL here and returning true keeps every link the page follows inside this
		 * WebView instead of handing it to another app.
		 */
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) 
        {
			view.loadUrl(url);
            return true;
        }  
	}
}
