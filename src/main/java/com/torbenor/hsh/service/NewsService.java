/*
 * Shows one web page in a ProgressWebView, with the url and title taken from the starting intent's
 * extras. onCreate finds the views, applies the WebView settings, then installs the client, sets
 * the title and loads the url, so the settings are in place before the first load.
 */
package com.torbenor.hsh.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torbenor.hsh.ProgressWebView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.BaseUIActivity;

/**
 * 服务页：合作伙伴、广告栏、服务案例的网页
 */
public class NewsService extends BaseUIActivity {

	private ProgressWebView mWebView;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_service);

		findViews();
		initWebView();
		initEnvet();
	}

	private void findViews() {
		this.mWebView = (ProgressWebView) findViewById(R.id.wv_webview);
		this.mTitle = (TextView) findViewById(R.id.tv_title);
	}

	private void initEnvet() {
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String title = intent.getStringExtra("title");

		mWebView.setWebViewClient(new WebViewClient() {
			// Loading the link in this view and returning true keeps each followed link inside
			// this screen instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		mTitle.setText(title);

		this.loadUrl(url);
	}

	public void loadUrl(String url) {
		if (mWebView != null) {
			mWebView.loadUrl(url);
		}
	}

	private void initWebView() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		// Together with the wide viewport below, overview mode zooms the page out to fit the
		// screen width.
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setBlockNetworkImage(false);
	}

	public void returnBack(View view) {
		finish();
	}
}
