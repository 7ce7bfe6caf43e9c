/*
 * Tests the shop-appointment record screen, reached from the record menu. One seeded appointment
 * renders all its fields, and a member with none sees the empty note. With eleven appointments, a
 * failed page load is retried by the next scroll to the end, and a scroll past the last page
 * toasts once and then asks for nothing more. scrollToEnd feeds scroll events straight into the
 * list's listener instead of moving the list.
 */
package com.torbenor.hsh.moreOper.record;

import static com.torbenor.hsh.HuiLife.HuiLifeJinCaiActTest.count;
import static com.torbenor.hsh.HuiLife.HuiLifeJinCaiActTest.listView;
import static com.torbenor.hsh.HuiLife.HuiLifeJinCaiActTest.rows;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.RecordAptShopListInfo;
import com.torbenor.hsh.moreOper.MoreMyRecordAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import host.AppTest;

public class RecordAppointShopActTest extends AppTest {

	@Test
	public void theRecordMenuOpensMyShopAppointments() {
		login("13800000001");
		// The menu entry starts the screen, and the intent it sent is then replayed into a real
		// activity.
		start(MoreMyRecordAct.class).findViewById(R.id.layout_shopAptRecord).performClick();
		RecordAppointShopAct act = start(RecordAppointShopAct.class, started(RecordAppointShopAct.class));
		waitUntil(() -> count(act) == 1);
		View row = rows(act).getView(0, null, listView(act));
		String shown = "";
		// The five fields are joined with bars so that one assert shows them all in display order.
		for (int id : new int[] { R.id.tv_shopName, R.id.tv_comment, R.id.tv_connectWay, R.id.tv_aptTime, R.id.tv_approState }) {
			shown += ((TextView) row.findViewById(id)).getText() + "|";
		}
		assertEquals("星光影院|备注:周六晚场两位|联系方式:13800000001|预约时间:2016-03-05 10:00:00|状态:审核已通过|", shown);
	}

	@Test
	public void noAppointmentsShowTheEmptyNote() {
		login("13800000002");
		RecordAppointShopAct act = start(RecordAppointShopAct.class);
		waitUntil(() -> act.findViewById(R.id.rl_visibility1).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, act.findViewById(R.id.rl_visibility).getVisibility());
	}

	/** The list is scrolled to its last row and comes to rest. */
	static void scrollToEnd(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		// Reports first visible item 0 with every item visible, so the last row counts as shown;
		// the idle state then ends the scroll as a finger lifting would.
		list.onScroll(lv, 0, lv.getCount(), lv.getCount());
		list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void aFailedPageIsAskedForAgainAndNoneIsAskedForPastTheEnd() {
		login("13800000001");
		// with the seed's one, 11 appointments, the oldest with its own note
		for (int i = 0; i < 10; i++) {
			JsonObject appointment = row("shopAppointments", "id", 1).deepCopy();
			// Clearing the comment on each copy leaves the seed's own note on the oldest row only,
			// so item 10 can be told apart.
			appointment.addProperty("comment", "");
			Backend.store.insert("shopAppointments", appointment);
		}
		RecordAppointShopAct act = start(RecordAppointShopAct.class);
		PullToRefreshListView list = (PullToRefreshListView) act.findViewById(R.id.listRecords);
		waitUntil(() -> count(act) == 10);
		// The next page request goes to a server address that fails, as the awaited error toast
		// shows.
		CommonValues.AppUrl = "http://app.server.example:9/";
		scrollToEnd(list);
		waitUntil(() -> "访问数据出错，请重试".equals(toast()));
		CommonValues.AppUrl = "http://app.server.example:9000/";
		scrollToEnd(list);
		// The retry asks for the same page, so exactly one more row, the seed's, arrives.
		waitUntil(() -> count(act) == 11);
		assertEquals("周六晚场两位", ((RecordAptShopListInfo) rows(act).getItem(10)).getComment());

		// past the last page: one "no more" and no further asking
		scrollToEnd(list);
		waitUntil(() -> act.getString(R.string.no_information).equals(toast()));
		// The toast count taken here must not grow: a further scroll past the end sends no request
		// and shows nothing.
		int toasts = ShadowToast.shownToastCount();
		scrollToEnd(list);
		RecordReplaceSignUpTest.settle();
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(11, count(act));
	}
}
