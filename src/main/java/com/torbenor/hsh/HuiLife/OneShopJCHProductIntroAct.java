/*
 * Shows a product web page whose address arrives in the "productURL" intent extra. onCreate
 * enables JavaScript, wide viewport, overview mode and app cache on the progress web view, and
 * installs a plain WebViewClient. It then calls loadUrl, which loads the address and immediately
 * reloads it. returnBack closes the screen.
 */
package com.torbenor.hsh.HuiLife;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebViewClient;

import com.torbenor.hsh.ProgressWebView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.BaseUIActivity;

/**
 * 商户对应的产品的网页信息的页面
 */
public class OneShopJCHProductIntroAct extends BaseUIActivity
{
	private ProgressWebView wv_webview;
	
	private String url = "";
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.one_shop_jch_pro_intro);
		
		url = getIntent().getStringExtra("productURL");
		wv_webview = (ProgressWebView)findViewById(R.id.wv_webview);
		wv_webview.getSettings().setJavaScriptEnabled(true);
		wv_webview.getSettings().setBuiltInZoomControls(false);
		wv_webview.getSettings().setLoadWithOverviewMode(true);
		wv_webview.getSettings().setUseWideViewPort(true);
		wv_webview.getSettings().setAppCacheEnabled(true);
		
		if(wv_webview != null)
		{
			// A default WebViewClient keeps followed links inside this view instead of handing
			// them to another app.
			wv_webview.setWebViewClient(new WebViewClient(){
			});
			loadUrl(url);
		}
	}
	
	/**
	 * 加载URL
	 */
	public void loadUrl(String url)
	{
		if(wv_webview != null)
		{
			wv_webview.loadUrl(url);
			wv_webview.reload();
		}
	}
	
	/**
	 * 返回
	 */
	public void returnBack(View view)
	{
		finish();
	}
}
