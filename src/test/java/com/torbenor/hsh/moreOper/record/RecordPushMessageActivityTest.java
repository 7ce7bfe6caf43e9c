/*
 * Tests the pushed-message record screen. Each of the four seeded messages opens its own detail
 * screen with id 1 in the extra for its type, and a visit without login goes to the login screen
 * with a toast. A failed pull from the end is retried by the next pull; the pull is simulated by
 * calling onRefresh with a fresh list in PULL_FROM_END mode instead of dragging the screen's own
 * list.
 */
package com.torbenor.hsh.moreOper.record;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.HuiLife.OneShopJCHAct;
import com.torbenor.hsh.R;
import com.torbenor.hsh.UserLoginAct;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.RecordPushMessageListInfo;
import com.torbenor.hsh.industry.OneNewsAct;
import com.torbenor.hsh.livelihood.OneLivelihoodAct;
import com.torbenor.hsh.product.OneProductAct;

import org.junit.Test;

import backend.Backend;
import host.AppTest;

public class RecordPushMessageActivityTest extends AppTest {

	@Test
	public void aMessageOpensItsItemByType() {
		login("13800000001");
		RecordPushMessageActivity screen = start(RecordPushMessageActivity.class);
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listRecords)).getRefreshableView();
		// 列表有一行下拉头，最新的消息在最前
		waitUntil(() -> list.getAdapter().getCount() == 4 + list.getHeaderViewsCount() + list.getFooterViewsCount());
		// The arrays are parallel: the i-th message, newest first, opens screens[i] with extras[i]
		// set to 1.
		String[] extras = { "ActivityId", "ProId", "shopId", "IndustryNewsId" };
		Class<?>[] screens = { OneLivelihoodAct.class, OneProductAct.class, OneShopJCHAct.class, OneNewsAct.class };
		for (int i = 0; i < 4; i++) {
			// i + 1 skips the header row.
			list.performItemClick(null, i + 1, 0);
			@SuppressWarnings("unchecked")
			Intent intent = started((Class<? extends Activity>) screens[i]);
			assertEquals(1, intent.getIntExtra(extras[i], 0));
		}
	}

	@Test
	public void aLoggedOutMemberIsSentToLogin() {
		// No login precedes the start here.
		start(RecordPushMessageActivity.class);
		started(UserLoginAct.class);
		assertEquals("请先登录", toast());
	}

	@Test
	public void aPageThatFailedIsLoadedByTheNextPullFromTheEnd() {
		login("13800000001");
		// with the seed's four, 11 messages: the oldest alone on page 1
		for (int i = 0; i < 7; i++) {
			// Seven copies of message 4 join the seeded four, making eleven, so ten fill page 0
			// and the seed's oldest is left for the next.
			Backend.store.insert("pushedMessages", row("pushedMessages", "id", 4).deepCopy());
		}
		RecordPushMessageActivity screen = start(RecordPushMessageActivity.class);
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listRecords)).getRefreshableView();
		waitUntil(() -> list.getAdapter().getCount() == 10 + list.getHeaderViewsCount() + list.getFooterViewsCount());
		CommonValues.AppUrl = "http://app.server.example:9/";
		// A fresh list in PULL_FROM_END mode stands for a pull from the end, and with AppUrl
		// changed its request fails.
		screen.onRefresh(new PullToRefreshListView(screen, Mode.PULL_FROM_END));
		waitUntil(() -> "访问数据出错，请重试".equals(toast()));
		CommonValues.AppUrl = "http://app.server.example:9000/";
		screen.onRefresh(new PullToRefreshListView(screen, Mode.PULL_FROM_END));
		waitUntil(() -> list.getAdapter().getCount() == 11 + list.getHeaderViewsCount() + list.getFooterViewsCount());
		// Position header count + 10 is the eleventh record, the oldest one.
		assertEquals("行业周报已发布", ((RecordPushMessageListInfo) list.getItemAtPosition(list.getHeaderViewsCount() + 10)).getPushDescription());
	}
}
