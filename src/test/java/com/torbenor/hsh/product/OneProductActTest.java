/*
 * Tests OneProductAct, the product page. It checks that the page loads its web page, that a first
 * sign-up is accepted and a second refused, that the product can be collected, and that it can be
 * shared through the JavaScript bridge; it also checks a push for a product that no longer exists.
 * open waits until the collect button carries a tag, which the test takes as the page being ready.
 * signUp confirms the dialog that the sign-up opens.
 */
package com.torbenor.hsh.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.ShareDataInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.CommonApi;
import host.AppTest;

public class OneProductActTest extends AppTest {

	/** The product page as a row of the product tab opens it. */
	static OneProductAct open(int proId) {
		OneProductAct act = start(OneProductAct.class, new Intent(RuntimeEnvironment.getApplication(), OneProductAct.class).putExtra("ProId", proId));
		// The collect button's tag stays null until the activity sets it, so later taps cannot run
		// before the page has its state.
		waitUntil(() -> act.findViewById(R.id.btn_collect).getTag() != null);
		return act;
	}

	static void signUp(OneProductAct act) {
		act.signUpPro(null);
		// The sign-up asks for confirmation in a dialog, and its bt_ensure sends the request.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ensure).performClick();
	}

	@Test
	public void aMemberSignsUpCollectsAndSharesTheProduct() {
		login("13800000001");
		OneProductAct act = open(1);
		WebView web = act.findViewById(R.id.wv_webview);
		assertEquals("http://app.server.example:9000/page/product1", shadowOf(web).getLastLoadedUrl());

		signUp(act);
		waitUntil(() -> "预约成功".equals(toast()));
		// The new appointment is stored at the backend with approState 0.
		assertEquals(0, row("appointments", "productId", 1).get("approState").getAsInt());
		signUp(act);
		waitUntil(() -> "您已经预约过，请勿重复预约".equals(toast()));

		View collect = act.findViewById(R.id.btn_collect);
		tap(act, "收藏");
		// The tag turns to 1 once the collect has been answered, and CommonApi.collected then
		// finds a record for this phone.
		waitUntil(() -> Integer.valueOf(1).equals(collect.getTag()));
		assertNotNull(CommonApi.collected("13800000001", 2, 1));

		// the page's JS answers share() through the bridge; here the test plays the page
		act.share(null);
		((ShareDataInterface) shadowOf(web).getJavascriptInterface("ShareDataInterface")).getShareData("", "", "", "");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// The share reaches the backend asynchronously, so its row is polled for; infoId is
		// matched as the string "1".
		waitUntil(() -> row("shares", "infoId", "1") != null);
		JsonObject share = row("shares", "infoId", "1");
		assertEquals("微信好友", s(share, "sharePlatform"));
		assertEquals("0", s(share, "infoType"));
	}

	@Test
	public void aPushForAProductTakenOffSaysSoAndCloses() {
		login("13800000001");
		OneProductAct act = start(OneProductAct.class, new Intent(RuntimeEnvironment.getApplication(), OneProductAct.class)
				.putExtra("FromPlace", 1).putExtra("ProId", 99));
		// This intent has FromPlace 1 and ProId 99, which has no row at the backend, so the
		// activity shows a toast and finishes itself.
		waitUntil(() -> "消息内容已经不存在".equals(toast()));
		assertTrue(act.isFinishing());
	}
}
