/*
 * Exercises the news detail page: opening an item loads its page into the WebView, shows the
 * comment count, counts a read and marks the item as read, then collects, uncollects and shares it
 * through the page's script bridge and the share dialog. An id the server does not know toasts and
 * closes the page. open builds the intent the way a list row does.
 */
package com.torbenor.hsh.industry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.torbenor.hsh.R;
import com.torbenor.hsh.common.ShareDataInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.CommonApi;
import host.AppTest;

public class OneNewsActTest extends AppTest {

	/** The detail page, opened as a list row opens it. */
	static OneNewsAct open(int newsId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneNewsAct.class);
		intent.putExtra("IndustryNewsId", newsId);
		// The comment count passed in is 0. The "1" asserted later comes from the server's answer,
		// not from this extra.
		intent.putExtra("CommentNum", 0);
		return start(OneNewsAct.class, intent);
	}

	@Test
	public void readingAnItemCollectsUncollectsAndSharesIt() {
		login("13800000001");
		OneNewsAct activity = open(1);
		WebView page = (WebView) activity.findViewById(R.id.wv_webview);
		waitUntil(() -> "http://app.server.example:9000/page/news1".equals(shadowOf(page).getLastLoadedUrl()));
		assertEquals("1", ((TextView) activity.findViewById(R.id.tv_commentNum)).getText().toString());
		// Opening the item adds one read to the stored count, from 25 to 26.
		assertEquals(26, row("news", "id", 1).get("clickNum").getAsInt());
		assertTrue(activity.getExamine("1")); // read: greyed in the lists

		activity.findViewById(R.id.btn_Collect).performClick();
		waitUntil(() -> "收藏成功".equals(toast()));
		// The collect record for this user and item exists after the first click and is gone after
		// the second.
		assertNotNull(CommonApi.collected("13800000001", 0, 1));
		activity.findViewById(R.id.rl_collect).performClick();
		waitUntil(() -> "取消成功".equals(toast()));
		assertNull(CommonApi.collected("13800000001", 0, 1));

		// share asks the page for its share data, and calling the bridge with empty strings gives
		// that answer, which opens the share dialog.
		activity.share(page);
		// the page's script hands over its share data (none of its own here)
		((ShareDataInterface) shadowOf(page).getJavascriptInterface("ShareDataInterface")).getShareData("", "", "", "");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Item 2 of the share dialog is the platform that the stored share row is expected to
		// name.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		waitUntil(() -> row("shares", "infoId", "1") != null);
		assertEquals("微信好友", s(row("shares", "infoId", "1"), "sharePlatform"));
		assertEquals("0", s(row("shares", "infoId", "1"), "infoType"));
		assertEquals("分享成功", toast());
	}

	@Test
	public void anItemThatIsGoneClosesThePage() {
		login("13800000001");
		OneNewsAct activity = open(99);
		// The backend has no news item 99, so the page toasts and finishes.
		waitUntil(() -> "消息内容已经不存在".equals(toast()));
		assertTrue(activity.isFinishing());
	}
}
