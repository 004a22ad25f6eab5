/*
 * Hosts a full-screen WebView that opens the portal index for the current user, shows each page's
 * title in a header, and steps back through page history from both a header button and the
 * hardware back key. onCreate wires the views and two clients. The WebViewClient keeps links
 * inside this WebView, swaps in an error view on failure and holds back network images until a
 * page finishes. The WebChromeClient drives a progress bar and records titles in hashMap, which
 * both back paths read to restore the earlier page's title. Page script can close the screen
 * through the "player" object, which finishes the static instance set in onCreate and cleared in
 * onDestroy.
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
import java.util.HashMap;

public class ActivityWebView extends Activity implements View.OnClickListener{
	private TextView webViewTitle,webViewErr;
	private ImageButton backButton;
	private Context context;
	private WebView webView;
	/**
	 * Set in onCreate and cleared in onDestroy; PlayerMethod.stop finishes the activity through
	 * this reference.
	 */
	public static ActivityWebView instance;
	/**
	 * Page titles keyed by WebView original URL, filled in onReceivedTitle and read when going
	 * back so the header shows the title of the entry being returned to.
	 */
	private HashMap<String, String> hashMap;
	/**
	 * When the WebView's original URL equals this, a back press closes the activity instead of
	 * navigating back.
	 */
	private final String pageIndexUrl="http://portal.example/pindao.php";
	private final String pageErrUrl="data:text/html,chromewebdata";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
		instance=this;
		context=this;
		MyApplication.getInstance().addActivity(this);
		hashMap=new HashMap<String,String>();
		
		webViewErr=(TextView)this.findViewById(R.id.webview_err_view);
		backButton=(ImageButton)this.findViewById(R.id.webview_back_btn_add);
		backButton.setOnClickListener(this);
		webViewTitle=(TextView)this.findViewById(R.id.webview_title);
		final ProgressBar bar = (ProgressBar) findViewById(R.id.myprogressbar);
		webView=(WebView)this.findViewById(R.id.webview);

		webView.setWebViewClient(new webViewClient ());
		WebSettings webSettings = webView.getSettings(); 
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
	    webView.getSettings().setDomStorageEnabled(true);
	    // Network images start blocked; onPageStarted blocks them again and onPageFinished lifts
	    // the block, so each page's text loads before its pictures.
	    webView.getSettings().setBlockNetworkImage(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {

				// At 100 the bar hides; any lower value shows it again if hidden, so a new load
				// after a finished one brings the bar back.
				if (progress == 100) {
					bar.setVisibility(android.view.View.GONE);
				} else {
					if (android.view.View.GONE == bar.getVisibility()) {
						bar.setVisibility(android.view.View.VISIBLE);
					}
					bar.setProgress(progress);
				}
				super.onProgressChanged(view, progress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.e("onReceivedTitle", "title:"+title);				
				// Keyed by original URL so that back navigation can look up the title of the
				// history entry it moves to.
				hashMap.put(view.getOriginalUrl(), title);
				webViewTitle.setText(title);
				
			}

		});
		
		// The query carries the user ID and an MD5 of the user's token; the log line below records
		// only the user ID.
		webView.loadUrl("https://portal.example"+"/index.php?uid="+T_Protocol.getCurrentUserID()+"&token="+tprotocol.MD5(T_Protocol.getCurrentUserToken()));
		Log.e("loadUrl","https://portal.example"+"/index.php?uid="+T_Protocol.getCurrentUserID());
		webView.addJavascriptInterface(new PlayerMethod(), "player");
	}
	protected void onResume() {
		super.onResume();

	}

	protected void onDestroy(){
		super.onDestroy();
		instance=null;
		MyApplication.getInstance().removePointActivity(this);
		hashMap.clear();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webview_back_btn_add:
			Log.e("pageIndexUrl", webView.getOriginalUrl()+"ssss");
			// A null original URL, meaning nothing has loaded yet, or the index page closes the
			// activity.
			if (pageIndexUrl.equals(webView.getOriginalUrl())||webView.getOriginalUrl()==null){
				finish();
			}else{
				if (webView.canGoBack()) {
					webViewErr.setVisibility(View.GONE);
					webView.setVisibility(View.VISIBLE);
					// Takes the history entry just before the current index and shows its stored
					// title before goBack is called.
					webViewTitle.setText(hashMap.get(webView.copyBackForwardList().getItemAtIndex(webView.copyBackForwardList().getCurrentIndex() - 1).getOriginalUrl()));
					webView.goBack();
				} else {
					finish();
				}						
			}

			break;
		}
	}
	
	class webViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link in this same WebView and returns true so the system does not hand
			// the URL elsewhere; it also clears an error view left by an earlier failure.
			view.loadUrl(url);
			Log.e("shouldOverrideUrlLoading", "url:"+url);
			webViewErr.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			view.getSettings().setBlockNetworkImage(true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			view.getSettings().setBlockNetworkImage(false);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.e("onReceivedError", "onReceivedError"+errorCode+","+description);
			Toast.makeText(context, "errorCode:"+errorCode+"DESCRTPTION" + description, Toast.LENGTH_SHORT).show();
			// The error text replaces the WebView until a later link load or back navigation
			// switches them back.
			webViewErr.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			
		}
		
	} 	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the WebView has history; otherwise the default key handling
		// runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView.canGoBack())) {
			Log.e("URL", "URL:"+webView.getOriginalUrl());
			if (pageIndexUrl.equals(webView.getOriginalUrl())){
				finish();
			}else{
				webViewErr.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				webViewTitle.setText(hashMap.get(webView.copyBackForwardList().getItemAtIndex(webView.copyBackForwardList().getCurrentIndex() - 1).getOriginalUrl()));
				webView.goBack();
			}

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
    /**
     * Exposed to page script as "player"; stop catches any Throwable from finishing so the script
     * always gets its return string.
     */
    class PlayerMethod {
 
        public PlayerMethod() {
        }
 
        @JavascriptInterface
        public String stop() throws IllegalArgumentException, IllegalStateException, IOException {
        	Log.e("PlayerMethod", "stop");
        	try {
        		instance.finish();
        	} catch (Throwable t) {
        		t.printStackTrace();
        		Log.e("PlayerMethod", "stop error");
        	}
        	return "webview stop";
        }
    }
}
