package com.torbenor.hsh.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.torbenor.hsh.R;
import com.torbenor.hsh.industry.OneNewsAct;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import host.AppTest;

/** 分享一个页面（经 OneNewsAct 的页面分享接口），并记录分享 */
public class ShowShareTest extends AppTest {

	private AlertDialog sharePanel() {
		login("13800000001");
		OneNewsAct news = start(OneNewsAct.class, new Intent(RuntimeEnvironment.getApplication(), OneNewsAct.class).putExtra("IndustryNewsId", 7));
		// 页面的 JS 调用分享接口
		ShareDataInterface page = (ShareDataInterface) shadowOf((WebView) news.findViewById(R.id.wv_webview))
				.getJavascriptInterface("ShareDataInterface");
		page.getShareData("行业周报", "本周要闻", "http://app.server.example:9000/page/news7", "http://app.server.example:9000/img/news7.png");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aSharedPageIsRecordedWithItsPlatform() {
		shadowOf(sharePanel()).clickOnItem(3);
		waitUntil(() -> !Backend.store.table("shares").isEmpty());
		JsonObject share = Backend.store.table("shares").get(0);
		assertEquals("微信朋友圈", s(share, "sharePlatform"));
		assertEquals("7", s(share, "infoId"));
		assertEquals("0", s(share, "infoType"));
		assertEquals("13800000001", s(share, "userPhone"));
		assertEquals("分享成功", toast());
	}

	@Test
	public void aClosedPanelSharesNothing() {
		sharePanel().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("取消成功", toast());
		assertTrue(Backend.store.table("shares").isEmpty());
	}
}
