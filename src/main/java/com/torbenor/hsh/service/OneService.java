/*
 * Shows a web page inside the app. onCreate hides the title bar, binds the views and sets up the
 * web view. checkNetwork then either shows the error panel, or builds the page address from the
 * intent extras and stored user data and loads it. refresh runs that check again, and returnBack
 * closes the screen.
 */
package com.torbenor.hsh.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbenor.hsh.ProgressWebView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;

public class OneService extends BaseUIActivity {
	
	private ProgressWebView mWebView;
	private TextView mTitle;
	private RelativeLayout networkError;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// This must come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.one_service);
		
		findViews();
		initWebView();

		checkNetwork();
	}
	
	private void findViews() {
		this.mWebView = (ProgressWebView) findViewById(R.id.wv_webview);
		this.mTitle = (TextView) findViewById(R.id.tv_title);
		this.networkError = (RelativeLayout) findViewById(R.id.rl_networkError);
	}
	
	private void initEnvet() {
		Intent intent = getIntent();
		//功能url
		String gotoUrl = intent.getStringExtra("gotoUrl");
		int id = intent.getIntExtra("id", 0);
		
		// Picks the separator so the user parameters extend any existing query; for example "page"
		// becomes "page?UserPhone=...&ServerId=0&UserName=..." when no id extra is given.
		boolean contains = gotoUrl.contains("?");
		if (contains) {
			gotoUrl = gotoUrl + "&";
		} else {
			gotoUrl = gotoUrl + "?";
		}
		
		//用户手机号
		gotoUrl = gotoUrl + "UserPhone=" + CommonValues.UserPhone;
		gotoUrl = gotoUrl + "&ServerId=" + id;
		
		CommonValues.appSharedPrefs = this.getSharedPreferences("HuiShengHuo", MODE_PRIVATE);
		String privateUserName = CommonValues.appSharedPrefs.getString("PrivateUserName", "");
		//用户名
		gotoUrl = gotoUrl + "&UserName=" + Uri.encode(privateUserName);
		
		String functionName = intent.getStringExtra("functionName");
		
		if (mWebView != null) {
			// Loading each clicked link in this view and returning true keeps navigation inside
			// the app instead of handing it to a browser.
			mWebView.setWebViewClient(new WebViewClient() {
			    public boolean shouldOverrideUrlLoading(WebView view, String url){
			        view.loadUrl(url);
			        return true;
			    }
			});
			
			mTitle.setText(functionName);
			
			this.loadUrl(gotoUrl);
		}
	}
	
	public void loadUrl(String url) {
		if (mWebView != null) {
			mWebView.loadUrl(url);
			mWebView.reload();
		}
	}
	
	private void initWebView() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setBlockNetworkImage(false);
	}
	
	private void checkNetwork() {
		Boolean netAviliable = IsNetAviliable();
		// Each successful check, including one started by refresh, rebuilds the address and loads
		// the page again.
		if (netAviliable) {
			networkError.setVisibility(RelativeLayout.GONE);
			mWebView.setVisibility(WebView.VISIBLE);
			
			this.initEnvet();
		} else {
			networkError.setVisibility(RelativeLayout.VISIBLE);
			mWebView.setVisibility(WebView.GONE);
			String functionName = getIntent().getStringExtra("functionName");
			mTitle.setText(functionName);
		}
	}
	
	public void returnBack(View view) {
		finish();
	}
	
	public void refresh(View view) {
		this.checkNetwork();
	}
}
