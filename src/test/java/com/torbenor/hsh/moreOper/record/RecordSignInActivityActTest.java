/*
 * Drives RecordSignInActivityAct against the backend that AppTest resets before each test. It
 * checks the sign-ins listed for one user and the empty view shown for another, then a page load
 * that fails and is asked for again. Each test logs in, starts the activity and polls with
 * waitUntil until the adapter count or a view's visibility changes, then reads rows through the
 * adapter's getView.
 */
package com.torbenor.hsh.moreOper.record;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.CommonValues;

import org.junit.Test;

import backend.Backend;
import host.AppTest;

public class RecordSignInActivityActTest extends AppTest {

	@Test
	public void mySignInsAreListedAndNoneShowTheEmptyHint() {
		login("13800000001");
		RecordSignInActivityAct act = start(RecordSignInActivityAct.class);
		PullToRefreshListView list = (PullToRefreshListView) act.findViewById(R.id.listRecords);
		// The count is polled rather than asserted at once because the list fills from a request
		// answered while waitUntil turns the main looper.
		waitUntil(() -> list.getRefreshableView().getAdapter().getCount() == 3);
		View row = list.getRefreshableView().getAdapter().getView(1, null, list.getRefreshableView());
		assertEquals("春季理财讲座", ((TextView) row.findViewById(R.id.tv_activityTitle)).getText().toString());
		assertEquals("已签到", ((TextView) row.findViewById(R.id.tv_signState)).getText().toString());

		login("13800000002");
		RecordSignInActivityAct none = start(RecordSignInActivityAct.class);
		// The second phone has no sign-ins, so the empty layout rl_visibility1 must come up while
		// the list layout rl_visibility stays GONE.
		waitUntil(() -> none.findViewById(R.id.rl_visibility1).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.rl_visibility).getVisibility());
	}

	@Test
	public void aPageThatFailsIsSaidAndAskedForAgain() {
		login("13800000001");
		// 11 sign-ins, the seed's one the oldest, alone on page 1
		for (int i = 0; i < 10; i++) {
			// deepCopy gives each insert its own JsonObject rather than ten references to the seed
			// row.
			Backend.store.insert("signins", row("signins", "id", 1).deepCopy()).addProperty("activityId", 1);
		}
		RecordSignInActivityAct act = start(RecordSignInActivityAct.class);
		ListView list = ((PullToRefreshListView) act.findViewById(R.id.listRecords)).getRefreshableView();
		// The 12 items are the ten sign-ins of the first page plus two items that are not rows;
		// the page left over adds one, which gives the 13 awaited below.
		waitUntil(() -> list.getAdapter().getCount() == 12);
		// Port 9 differs from the 9000 that AppTest sets and the backend answers on, so the next
		// page request fails.
		CommonValues.AppUrl = "http://app.server.example:9/";
		act.onLastItemVisible();
		waitUntil(() -> "网络连接失败".equals(toast()));
		// With the usual port restored, the same page is requested again and this time arrives.
		CommonValues.AppUrl = "http://app.server.example:9000/";
		act.onLastItemVisible();
		waitUntil(() -> list.getAdapter().getCount() == 13);
		View row = list.getAdapter().getView(11, null, list);
		assertEquals("春季理财讲座", ((TextView) row.findViewById(R.id.tv_activityTitle)).getText().toString());
	}
}
