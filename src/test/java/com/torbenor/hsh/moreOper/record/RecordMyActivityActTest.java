/*
 * Tests the screen listing the member's own activity sign-ups. A long press and confirm cancels
 * one, which updates both the row in memory and the backend, and a cancelled row then opens no
 * dialog. The paging test fails one page by changing the server address and checks that the next
 * end-of-list call asks for it again. The two static helpers are also used by the replace sign-up
 * test.
 */
package com.torbenor.hsh.moreOper.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.adapter.RecordMyActivityListAdapter;
import com.torbenor.hsh.common.CommonValues;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import host.AppTest;

public class RecordMyActivityActTest extends AppTest {

	/**
	 * Returns the wrapped adapter once it holds count records; callers keep and reread the
	 * returned adapter after later loads.
	 */
	static RecordMyActivityListAdapter rows(Activity act, int count) {
		ListView list = ((PullToRefreshListView) act.findViewById(R.id.listRecords)).getRefreshableView();
		RecordMyActivityListAdapter rows = (RecordMyActivityListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitUntil(() -> rows.getCount() == count);
		return rows;
	}

	/** Long-presses the row and confirms the cancel in the dialog that opens. */
	static void cancel(Activity act, int index) {
		ListView list = ((PullToRefreshListView) act.findViewById(R.id.listRecords)).getRefreshableView();
		// index + 1 skips the header row, so index counts records from 0.
		list.getOnItemLongClickListener().onItemLongClick(list, null, index + 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ensure).performClick();
		// Returns only after the success toast, so callers can check the changed state at once.
		waitUntil(() -> "取消报名成功".equals(toast()));
	}

	@Test
	public void mySignUpsAreListedAndOneIsCancelled() {
		login("13800000001");
		RecordMyActivityAct act = start(RecordMyActivityAct.class);
		RecordMyActivityListAdapter rows = rows(act, 1);
		assertEquals("春季理财讲座", rows.getRecordMyActivityListInfo().get(0).getAvtivityTitle());
		cancel(act, 0);
		// State 3 in the list row and approState 3 in the store both follow the cancel.
		assertEquals(3, rows.getRecordMyActivityListInfo().get(0).getSignState());
		assertEquals(3, row("signups", "id", 1).get("approState").getAsInt());

		// a cancelled sign-up is not offered again
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = ((PullToRefreshListView) act.findViewById(R.id.listRecords)).getRefreshableView();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		// The latest dialog is unchanged, so the long press on the cancelled row opened nothing.
		assertSame(dialog, ShadowDialog.getLatestDialog());

		tap(act, "代报名");
		started(RecordReplaceSignUp.class);
	}

	@Test
	public void aPageThatFailedIsAskedForAgain() {
		login("13800000001");
		// with the seed's one, 11 own sign-ups: ids 12 down to 3, then 1
		for (int i = 0; i < 10; i++) {
			Backend.store.insert("signups", row("signups", "id", 1).deepCopy());
		}
		RecordMyActivityAct act = start(RecordMyActivityAct.class);
		// The first page shows ten of the eleven, leaving the seed's id 1 for page two.
		RecordMyActivityListAdapter rows = rows(act, 10);
		CommonValues.AppUrl = "http://app.server.example:9/";
		act.onLastItemVisible();
		waitUntil(() -> "访问数据出错，请重试".equals(toast()));
		CommonValues.AppUrl = "http://app.server.example:9000/";
		act.onLastItemVisible();
		rows(act, 11);
		// Row 10, the eleventh, is the seed's id 1, so the retry fetched the failed page and not a
		// later one.
		assertEquals(1, rows.getRecordMyActivityListInfo().get(10).getId());
	}
}
