/*
 * Drives the collected business card list through login, a first load, a long-press delete and a
 * tap to the pending screen, using Robolectric shadows to reach dialogs and toasts. The static
 * helpers are shared with the other tests in this package. list, cards and longPressFirstCard read
 * and drive the card list. slowNetwork and afterTheLoads control when the app's queued AsyncTasks
 * may run and when their results have reached the screen. Together they let a test start two loads
 * while neither can finish yet.
 */
package com.torbenor.hsh.moreOper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import host.AppTest;

public class CollectBusinessCardsActTest extends AppTest {

	static ListView list(android.app.Activity activity) {
		// Unwraps the pull-to-refresh view with id listRecords to the plain ListView that holds
		// the rows.
		return ((PullToRefreshListView) activity.findViewById(R.id.listRecords)).getRefreshableView();
	}

	static int cards(ListView list) {
		// The ListView's adapter wraps the card adapter with header and footer rows, so the
		// wrapped adapter's count holds the cards alone, without the pull header.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** A long press on the list's first card (row 1: the pull header is row 0). */
	static void longPressFirstCard(ListView list) {
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
	}

	@Test
	public void myCollectedCardsListAndOneIsDeleted() {
		login("13800000001");
		CollectBusinessCardsAct collected = start(CollectBusinessCardsAct.class);
		ListView list = list(collected);
		// A child count above 1 means row 1, the first card, has been laid out, which the
		// findViewById calls below need.
		waitUntil(() -> cards(list) == 1 && list.getChildCount() > 1);
		assertEquals("示例银行北京分行", ((TextView) list.getChildAt(1).findViewById(R.id.tv_companyName)).getText().toString());
		assertEquals("公司座机：010-60000031", ((TextView) list.getChildAt(1).findViewById(R.id.tv_companyTel)).getText().toString());
		assertEquals("待通过(1) ", text(collected, R.id.bt_waitForApro));

		longPressFirstCard(list);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ensure).performClick();
		// This toast ends the reload that follows the delete. The delete's own toast came earlier,
		// so the next line searches the toast history rather than the latest toast.
		waitUntil(() -> "没有更多信息了".equals(toast()));
		assertTrue(ShadowToast.showedToast("取消收藏成功"));
		assertEquals(0, cards(list));
		assertNull(row("businessCards", "id", 1));

		tap(collected, "待通过(1) ");
		started(CollectBusinessCardsWaitForAproAct.class);
	}

	@Test
	public void aCardRemovedMeanwhileIsReportedAndAPullShowsItGone() {
		login("13800000001");
		CollectBusinessCardsAct collected = start(CollectBusinessCardsAct.class);
		ListView list = list(collected);
		waitUntil(() -> cards(list) == 1 && list.getChildCount() > 1);
		// Removing the row from the backend store directly makes the delete below target a card
		// the server no longer has.
		Backend.store.table("businessCards").remove(row("businessCards", "id", 1));

		longPressFirstCard(list);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ensure).performClick();
		waitUntil(() -> "没有任何记录".equals(toast()));
		// The progress bar must be hidden again even when the delete ends this way.
		assertEquals(View.GONE, collected.findViewById(R.id.pb_Progress).getVisibility());
		collected.onRefresh((PullToRefreshListView) collected.findViewById(R.id.listRecords));
		waitUntil(() -> cards(list) == 0);
	}

	/** The app's tasks run one after another; this one holds them back, as a slow network does, until released. */
	public static CountDownLatch slowNetwork() {
		// The latch starts at 1, so a single countDown releases the blocked task.
		CountDownLatch slow = new CountDownLatch(1);
		// Executed first, this task blocks in doInBackground, so any task the app executes
		// afterwards waits behind it until the latch is released.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					slow.await();
				} catch (InterruptedException e) {
					// await ends early only on interruption. The exception is rethrown unchecked
					// because doInBackground declares no checked exceptions.
					throw new IllegalStateException(e);
				}
				return null;
			}
		}.execute();
		return slow;
	}

	/** Waits until the tasks started so far have ended and the screen has shown what they brought. */
	public static void afterTheLoads() {
		// A one-element array lets the anonymous task set a flag that the lambda below can read,
		// since both can capture only an effectively final local.
		boolean[] done = { false };
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Under the serial order described above, onPostExecute runs only after the tasks
				// queued before this one have ended, so the flag turning true means their results
				// have been posted.
				done[0] = true;
			}
		}.execute();
		waitUntil(() -> done[0]);
	}

	@Test
	public void aPullDownWhileAPullUpLoadsShowsNoCardTwice() {
		login("13800000001");
		CollectBusinessCardsAct collected = start(CollectBusinessCardsAct.class);
		ListView list = list(collected);
		waitUntil(() -> cards(list) == 1);
		CountDownLatch slow = slowNetwork();
		// Both loads are requested while the blocked task still holds the queue: first a pull-up
		// from the end, then a pull-down from the start. Neither has run when the other begins.
		collected.onRefresh(new PullToRefreshListView(collected, Mode.PULL_FROM_END));
		collected.onRefresh(new PullToRefreshListView(collected, Mode.PULL_FROM_START));
		slow.countDown();
		waitUntil(() -> "没有更多信息了".equals(toast()));
		// The account has one card, so a count of 1 shows the results were not stacked when both
		// loads ended.
		assertEquals(1, cards(list));
	}
}
