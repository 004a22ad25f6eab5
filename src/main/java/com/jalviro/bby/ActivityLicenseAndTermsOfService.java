/*
 * Shows one web page full screen, with its own header title, back button and progress bar, and
 * lets script on the page close the screen. onCreate wires the views and sets up the WebView. A
 * page client keeps every link inside this WebView and blocks network images until each page
 * finishes. A chrome client drives the progress bar and copies each page title into the header.
 * The back button and the Back key step through the WebView history before finishing, and the
 * registration with MyApplication made in onCreate is undone in onDestroy.
 */
package com.jalviro.bby;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class ActivityLicenseAndTermsOfService extends Activity implements View.OnClickListener{
	private final String pageIndexUrl = "http://www.baidu.com";
	public static ActivityWebView instance = null;
	private WebView webView;
	private ImageButton backButton;
	private TextView webViewTitle;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_license_termsofservice);
		context = this;
		MyApplication.getInstance().addActivity(this);
		this.backButton = (ImageButton)this.findViewById(R.id.license_termsofservice_webview_backbtn);
		this.backButton.setOnClickListener(this);
		this.webViewTitle = (TextView)this.findViewById(R.id.license_termsofservice_webview_title);
		final ProgressBar bar = (ProgressBar)this.findViewById(R.id.license_termsofservice_progressbar);
		this.webView = (WebView)this.findViewById(R.id.license_termsofservice_webview);
		this.webView.setWebViewClient(new webViewClient());
		WebSettings setting = this.webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setUseWideViewPort(true);
	    setting.setLoadWithOverviewMode(true); 
	    webView.getSettings().setDomStorageEnabled(true);
	    // Images start blocked so page text can render first; onPageFinished lifts the block and
	    // onPageStarted sets it again for the next load.
	    webView.getSettings().setBlockNetworkImage(true);
	    webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden; any lower value, such as the start of a later load,
				// makes it visible again before its progress is set.
				if (newProgress == 100) {
					bar.setVisibility(android.view.View.GONE);
				} else {
					if (android.view.View.GONE == bar.getVisibility()) {
						bar.setVisibility(android.view.View.VISIBLE);
					}
					bar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.e("onReceivedTitle", "title:"+title);
				webViewTitle.setText(title);
			}
	    	
	    });
	    webView.loadUrl(pageIndexUrl);
	    // Page script reaches PlayerMethod under the name player, so calling player.stop() closes
	    // this screen.
	    webView.addJavascriptInterface(new PlayerMethod(), "player");
	}

	
	@Override
	protected void onResume() {
	    super.onResume();
	}

	
	class webViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here keeps every navigation in this WebView
			// instead of passing it to another app.
			view.loadUrl(url);
			return true;
		}
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			view.getSettings().setBlockNetworkImage(true);
		};
		
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			view.getSettings().setBlockNetworkImage(false);
		};
		
		public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.e("onReceivedError", "onReceivedError"+errorCode+","+description);
			// Shows the raw error code and description as a short toast.
			Toast.makeText(context, "errorCode:"+errorCode+"DESCRTPTION"+description, Toast.LENGTH_SHORT).show();
		};
		
	}
	

	/**
	 * Bridge object exposed to page script; stop() finishes the activity, logs any throwable
	 * instead of letting it escape, and returns the same string whether or not finishing threw.
	 */
	class PlayerMethod {
		@JavascriptInterface
		public String stop() throws IllegalArgumentException, IllegalStateException,
				IOException {
			Log.e("PlayerMethod", "stop");
			try {
				ActivityLicenseAndTermsOfService.this.finish();

			} catch (Throwable t) {
				t.printStackTrace();
				Log.e("PlayerMethod", "stop error");
			}
			return "webview stop";
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.instance = null;
		MyApplication.getInstance().removePointActivity(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.license_termsofservice_webview_backbtn:
			// The back button finishes at the start page or when nothing has loaded (null URL);
			// otherwise it steps back one history entry, or finishes when there is none.
			if (pageIndexUrl.equals(this.webView.getOriginalUrl())) {
				finish();
			}else if (this.webView.getOriginalUrl() == null){
				finish();
			}else {
				if (this.webView.canGoBack()) {
					this.webView.goBack();
				} else {
					finish();
				}
			}
			break;

		default:
			break;
		}
		
	}
	

	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while history exists; with no history it falls to the default
        // handling, which closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
        	Log.e("URL", "URL:"+webView.getOriginalUrl());
        	if (pageIndexUrl.equals(webView.getOriginalUrl())) {
        		finish();
			}else {
	            webView.goBack();
			}
            return true;
        }
        return super.onKeyDown(keyCode, event);
}
	
}
