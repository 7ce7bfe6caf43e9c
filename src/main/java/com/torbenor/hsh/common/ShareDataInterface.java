/*
 * Bridges page script to Java: JavaScript calls the annotated getShareData, which packs its four
 * strings into a ShareData and passes it to the subclass callback.
 */
package com.torbenor.hsh.common;

import android.webkit.JavascriptInterface;

/**
 * 网页调用的分享接口：页面的JS调用getShareData，内容交给getShareDataCallBack
 */
public abstract class ShareDataInterface {

	@JavascriptInterface
	public void getShareData(String title, String desc, String link, String img_url) {
		ShareData data = new ShareData();
		data.setTitle(title);
		data.setDesc(desc);
		data.setLink(link);
		data.setImg_url(img_url);
		getShareDataCallBack(data);
	}

	public abstract void getShareDataCallBack(ShareData data);
}
