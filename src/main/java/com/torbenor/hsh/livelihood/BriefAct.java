/*
 * Shows a briefing page in a WebView, taking its address from the intent extra briefingUrl.
 * onCreate sets up the views and settings, then checkNetwork either loads the page or shows the
 * network-error button in its place. refresh repeats that check.
 */
package com.torbenor.hsh.livelihood;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.torbenor.hsh.ProgressWebView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.BaseUIActivity;

/**
 * 功能描述：简报
 */
@SuppressLint("SetJavaScriptEnabled")
public class BriefAct extends BaseUIActivity{
	private ProgressWebView wv_webview;
	private Button networkError;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.brief_act);	
		// initViews must run first, because the later steps use wv_webview and networkError.
		initViews();
		initWebView();
		checkNetwork();
	}
	private void initEnvet() {
		String briefingUrl = getIntent().getStringExtra("briefingUrl");
		if(wv_webview!=null){
			this.loadUrl(briefingUrl);
		}
	}
	//加载界面
	public void loadUrl(String url) {
		if (wv_webview != null) {
			wv_webview.loadUrl(url);
			wv_webview.reload();

		}
	}

	private void initViews() {
		wv_webview = (ProgressWebView) findViewById(R.id.wv_webview);
		networkError = (Button) findViewById(R.id.btn_networkError);
		wv_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the link in this view keeps navigation inside the
				// activity instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		
	}
	private void initWebView() {
		wv_webview.getSettings().setJavaScriptEnabled(true);
		wv_webview.getSettings().setBuiltInZoomControls(false);
		// Together with the wide viewport, this opens pages zoomed out to fit the screen width.
		wv_webview.getSettings().setLoadWithOverviewMode(true);
		wv_webview.getSettings().setUseWideViewPort(true);
		// 启用应用缓存
		wv_webview.getSettings().setAppCacheEnabled(true);
		wv_webview.getSettings().setBlockNetworkImage(false);
	}
	public void returnBack(View v){
		finish();
	}
	public void refresh(View view){
		checkNetwork();
	}
	private void checkNetwork(){
	    Boolean netAviliable = IsNetAviliable();
	    if(netAviliable){
	    	networkError.setVisibility(View.GONE);
	    	wv_webview.setVisibility(View.VISIBLE);
	    	// Each successful check loads the briefing again, even when it is already shown.
	    	this.initEnvet();
	    }else{
	    	networkError.setVisibility(View.VISIBLE);
	    	wv_webview.setVisibility(View.GONE);
	    }
	}
	
}
