/*
 * Adds a thin horizontal ProgressBar as a child of the WebView and drives it from page-load
 * progress.
 */
package com.torbenor.hsh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的WebView
 */
public class ProgressWebView extends WebView {
	private final ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setVisibility(GONE);
		// The bar is 3 dp high, converted to pixels with the display density.
		addView(progressBar, LayoutParams.MATCH_PARENT, (int) (3 * getResources().getDisplayMetrics().density));
		// Calling setWebChromeClient again on this view replaces this client and stops the bar
		// from updating.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(newProgress < 100 ? VISIBLE : GONE);
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
