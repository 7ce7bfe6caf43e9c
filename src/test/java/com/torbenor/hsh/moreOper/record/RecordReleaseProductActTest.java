/*
 * Tests the released-product record screen: two seeded releases render their type, handling state
 * and date, a drag-down refresh that fails stops its spinner and shows a toast, and a refresh sent
 * with a stale token leads to the login screen.
 */
package com.torbenor.hsh.moreOper.record;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.UserLoginAct;
import com.torbenor.hsh.common.CommonValues;

import org.junit.Test;

import host.AppTest;

public class RecordReleaseProductActTest extends AppTest {


	@Test
	public void theReleasedProductsShowTheirTypeAndState() {
		login("13800000001");
		RecordReleaseProductAct act = start(RecordReleaseProductAct.class);
		ListView list = ((PullToRefreshListView) act.findViewById(R.id.listRecords)).getRefreshableView();
		waitUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		// Position 1 is the newest release, just after the header, and position 2 the older one.
		View newest = list.getAdapter().getView(1, null, list);
		assertEquals("股权投融", text(newest, R.id.relProductType));
		assertEquals("未处理", text(newest, R.id.adminDeal));
		assertEquals("发布日期:2016-03-12", text(newest, R.id.releaseTime));
		View older = list.getAdapter().getView(2, null, list);
		assertEquals("私募精品", text(older, R.id.relProductType));
		assertEquals("管理人名称:示例资产管理", text(older, R.id.manageName));
		assertEquals("已处理", text(older, R.id.adminDeal));
	}

	@Test
	public void aRefreshThatFailsStopsItsSpinnerAndSaysSo() {
		login("13800000001");
		RecordReleaseProductAct act = start(RecordReleaseProductAct.class);
		PullToRefreshListView list = (PullToRefreshListView) act.findViewById(R.id.listRecords);
		// A count above two includes the header, so at least two records are in before the drag.
		waitUntil(() -> list.getRefreshableView().getCount() > 2);
		CommonValues.AppUrl = "http://app.server.example:9/";
		// Dragging from 10 down to 600 pulls from the top, and the list reports refreshing at
		// once, before the failing answer arrives.
		RecordReplaceSignUpTest.drag(list, 10, 600);
		assertEquals(true, list.isRefreshing());
		waitUntil(() -> !list.isRefreshing());
		assertEquals("网络连接失败", toast());

		// a token that is no longer the session's
		CommonValues.AppUrl = "http://app.server.example:9000/";
		// The token is replaced by one that is no longer the session's, so the refresh answer
		// sends the member to login.
		CommonValues.Token = "token-old";
		RecordReplaceSignUpTest.drag(list, 10, 600);
		waitUntil(() -> !list.isRefreshing());
		started(UserLoginAct.class);
	}
}
