/*
 * Exercises RecordUserBuyAct, the consumption record list. It is opened through MoreMyRecordAct,
 * lists the seeded purchases newest first, and narrows them through the search dialog by start
 * date or by shop keyword. Each dialog is reached through ShadowDialog.getLatestDialog, so every
 * step depends on the step before it having just opened that dialog. Counts and rows come from
 * helpers of HuiLifeJinCaiActTest.
 */
package com.torbenor.hsh.moreOper.record;

import static com.torbenor.hsh.HuiLife.HuiLifeJinCaiActTest.count;
import static com.torbenor.hsh.HuiLife.HuiLifeJinCaiActTest.listView;
import static com.torbenor.hsh.HuiLife.HuiLifeJinCaiActTest.rows;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.entity.RecordConsumerListInfo;
import com.torbenor.hsh.moreOper.MoreMyRecordAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import host.AppTest;

public class RecordUserBuyActTest extends AppTest {


	@Test
	public void consumptionsListNewestFirstAndASearchNarrowsThem() {
		login("13800000001");
		// showUserBuyRecord queues the start, and started takes that intent, so the activity is
		// built from the intent MoreMyRecordAct sent.
		start(MoreMyRecordAct.class).showUserBuyRecord(null);
		RecordUserBuyAct act = start(RecordUserBuyAct.class, started(RecordUserBuyAct.class));
		waitUntil(() -> count(act) == 3);
		View row = rows(act).getView(0, null, listView(act));
		assertEquals("悦颜美容", text(row, R.id.tv_shopName));
		assertEquals("地址:上海市静安区南京西路300号", text(row, R.id.tv_address));
		assertEquals("消费:35.00元", text(row, R.id.tv_consumeMoney));

		act.search(null);
		Dialog search = ShadowDialog.getLatestDialog();
		// The start-date layout is triggered with an ACTION_DOWN touch event, not performClick;
		// the date dialog it opens then becomes the latest dialog.
		search.findViewById(R.id.layout_startDate).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Dialog date = ShadowDialog.getLatestDialog();
		((DatePicker) date.findViewById(R.id.dp_setDate)).updateDate(2016, 3, 1);
		date.findViewById(R.id.bt_ensure).performClick();
		// DatePicker months count from zero, so updateDate(2016, 3, 1) shows as 2016-4-1 in the
		// search dialog.
		assertEquals("2016-4-1", text(search.getWindow().getDecorView(), R.id.tv_startDate));
		search.findViewById(R.id.bt_ensure).performClick();
		// From that start date on, two of the three consumptions remain, and the second of them is
		// the cinema.
		waitUntil(() -> count(act) == 2);
		assertEquals("星光影院", ((RecordConsumerListInfo) rows(act).getItem(1)).getShopName());

		// a pull from the start, then one from the end, keeps to the search
		PullToRefreshListView list = (PullToRefreshListView) act.findViewById(R.id.listRecords);
		// onRefresh is called with the list, as the pull-to-refresh library does on a pull from
		// the top; the count must stay at the two searched rows, not go back to three.
		act.onRefresh(list);
		RecordReplaceSignUpTest.settle();
		assertEquals(2, count(act));
		// A downward drag on the list, followed by waiting for its refresh to end, must also keep
		// the searched two.
		RecordReplaceSignUpTest.drag(list, 400, 0);
		waitUntil(() -> !list.isRefreshing());
		assertEquals(2, count(act));
	}

	@Test
	public void aSearchThatFindsNothingShowsTheEmptyNote() {
		login("13800000001");
		RecordUserBuyAct act = start(RecordUserBuyAct.class);
		waitUntil(() -> count(act) == 3);
		act.search(null);
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.et_shopNameKeyWord)).setText("没有这家店");
		search.findViewById(R.id.bt_ensure).performClick();
		// No shop matches the keyword, so the empty layout rl_visibility1 becomes visible.
		waitUntil(() -> act.findViewById(R.id.rl_visibility1).getVisibility() == View.VISIBLE);
	}
}
