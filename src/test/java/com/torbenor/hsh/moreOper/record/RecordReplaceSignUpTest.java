package com.torbenor.hsh.moreOper.record;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.adapter.RecordMyActivityListAdapter;
import com.torbenor.hsh.entity.RecordMyActivityListInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import host.AppTest;

public class RecordReplaceSignUpTest extends AppTest {

	/** A finger drags the list from one height to another and lets go: from its bottom up, a pull from the end. */
	static void drag(View list, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		int step = toY < fromY ? -30 : 30;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int y = fromY + step; step < 0 ? y >= toY : y <= toY; y += step) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** Lets the answers on their way arrive. */
	static void settle() {
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The rows' record ids, in the order shown. */
	static List<Integer> ids(RecordMyActivityListAdapter rows) {
		List<Integer> ids = new ArrayList<Integer>();
		for (RecordMyActivityListInfo row : rows.getRecordMyActivityListInfo()) {
			ids.add(row.getId());
		}
		return ids;
	}

	/** The record ids from..to, newest first. */
	static List<Integer> ids(int from, int to) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int id = from; id >= to; id--) {
			ids.add(id);
		}
		return ids;
	}

	@Test
	public void signUpsMadeForOthersAreListedAndOneIsCancelled() {
		login("13800000001");
		RecordReplaceSignUp act = start(RecordReplaceSignUp.class);
		RecordMyActivityListAdapter rows = RecordMyActivityActTest.rows(act, 1);
		assertEquals("王五", rows.getRecordMyActivityListInfo().get(0).getAttend());
		RecordMyActivityActTest.cancel(act, 0);
		assertEquals(3, rows.getRecordMyActivityListInfo().get(0).getSignState());
		assertEquals(3, row("signups", "id", 2).get("approState").getAsInt());
	}

	@Test
	public void aPageLoadOverlappedByTheEndOrARefreshShowsEachRecordOnceInOrder() {
		login("13800000001");
		// with the seed's one, 26 sign-ups for others (ids 27 down to 2): pages of 10, 10 and 6
		for (int i = 0; i < 25; i++) {
			Backend.store.insert("signups", row("signups", "id", 2).deepCopy());
		}
		RecordReplaceSignUp act = start(RecordReplaceSignUp.class);
		RecordMyActivityListAdapter rows = RecordMyActivityActTest.rows(act, 10);

		// the end of the list is reached again while the next page loads
		act.onLastItemVisible();
		act.onLastItemVisible();
		settle();
		assertEquals(ids(27, 8), ids(rows));

		// a pull from start while the last page loads
		act.onLastItemVisible();
		PullToRefreshListView list = (PullToRefreshListView) act.findViewById(R.id.listRecords);
		act.onRefresh(list);
		settle();
		assertEquals(ids(27, 18), ids(rows));
	}

	@Test
	public void aPullFromTheEndAsksForTheNextPageAndStopsItsSpinner() {
		login("13800000001");
		RecordReplaceSignUp act = start(RecordReplaceSignUp.class);
		RecordMyActivityListAdapter rows = RecordMyActivityActTest.rows(act, 1);
		PullToRefreshListView list = (PullToRefreshListView) act.findViewById(R.id.listRecords);
		drag(list, 400, 0);
		assertEquals(true, list.isRefreshing());
		waitUntil(() -> !list.isRefreshing());
		assertEquals(List.of(2), ids(rows));
	}
}
