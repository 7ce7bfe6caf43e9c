/*
 * Shows a sign-up form page: the link arrives in the "url" extra and is loaded into a WebView only
 * after a network check passes, with an error button shown instead when offline.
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

@SuppressLint("SetJavaScriptEnabled")
public class SignupAct extends BaseUIActivity {

	private ProgressWebView wv_webview;
	private Button networkError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.livelihood_signup);

		// initViews must run first because initWebView and checkNetwork both use the views it
		// assigns.
		initViews();
		initWebView();
		
		checkNetwork();
	}

	private void initEnvet() {
		// The intent is read on each successful network check, so refresh loads the same link
		// again.
		String briefingUrl = getIntent().getStringExtra("url");

		if (null != wv_webview) {
			loadUrl(briefingUrl);
		}
	}

	/**
	 * 加载浏览器
	 * 
	 * @param url
	 */
	public void loadUrl(String url) {
		if (wv_webview != null) {
			wv_webview.loadUrl(url);
			wv_webview.reload();
		}
	}

	private void initViews() {
		wv_webview = (ProgressWebView) findViewById(R.id.wv_webview);
		
		
		networkError = (Button)findViewById(R.id.btn_networkError);
		
		wv_webview.setWebViewClient(new WebViewClient() {
			// Returning true after loading keeps link navigation inside this WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

	}

	private void initWebView() {
		wv_webview.getSettings().setJavaScriptEnabled(true);

		wv_webview.getSettings().setBuiltInZoomControls(false);
		wv_webview.getSettings().setLoadWithOverviewMode(true);
		wv_webview.getSettings().setUseWideViewPort(true);
		wv_webview.getSettings().setAppCacheEnabled(true);
		wv_webview.getSettings().setBlockNetworkImage(false);

	}

	public void returnBack(View v) {
		finish();
	}
	
	
	public void refresh(View view){
		checkNetwork();
	}
	
	/**
	 * 检查网络是否连接
	 */
	private void checkNetwork() {
		Boolean netAviliable = IsNetAviliable();
		// refresh reruns this check, so the page loads once the connection returns.
		if (netAviliable) {
			networkError.setVisibility(View.GONE);
			wv_webview.setVisibility(View.VISIBLE);
			initEnvet();
		} else {
			networkError.setVisibility(View.VISIBLE);
			wv_webview.setVisibility(View.GONE);
		}
	}
	
	
}
