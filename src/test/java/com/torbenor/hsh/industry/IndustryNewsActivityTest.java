/*
 * Exercises the industry news screen: a ViewPager of three tab fragments, each with a
 * pull-to-refresh list, covering loading, paging, refresh, opening an item, search, the market
 * index row online and offline, and stopping request threads on close. On the first tab, row 0 is
 * the carousel of recommended items, row 1 is the index row, and news items start at row 2. For
 * example, 12 rows mean a first page of ten items, and each later page appends rows below them.
 * Tabs 1 and 2 are expected to show 2 rows each after loading.
 */
package com.torbenor.hsh.industry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.adapter.FragmentPagerAdapter;
import com.torbenor.hsh.common.BaseFragment;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.Journalism;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import host.AppTest;

public class IndustryNewsActivityTest extends AppTest {

	private static PullToRefreshListView list(IndustryNewsActivity activity, int tab) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pvr_user_pager);
		// The fragment's view exists only once the activity has been started, so call this after
		// start.
		return (PullToRefreshListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.listRecords);
	}

	/** The rows below the list's headers. */
	private static int rows(PullToRefreshListView list) {
		ListView lv = list.getRefreshableView();
		// Headers and footers are part of the adapter count and are subtracted, so the result
		// covers the carousel, the index row and the items.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static Journalism item(PullToRefreshListView list, int row) {
		// The header count is added so row 0 means the first adapter row below the headers.
		return (Journalism) list.getRefreshableView().getItemAtPosition(list.getRefreshableView().getHeaderViewsCount() + row);
	}


	/** The row as the list draws it. */
	private static View rowView(PullToRefreshListView list, int row) {
		ListView lv = list.getRefreshableView();
		// A null convertView makes the adapter inflate a fresh row, so rows off screen can be read
		// too, filled with the data the adapter holds at that moment.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + row, null, lv);
	}

	/** A finger pulls the list down from its top and lets go. */
	static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		// Every event shares the timestamp t. The finger goes down at y 10 and ends at y 600, a
		// drag long enough that callers can assert the list is refreshing right after.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Twenty move events, at y 30, 60, and so on up to 600.
		for (int y = 30; y <= 600; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void theNewsTabPagesRefreshesAndOpensAnItem() {
		login("13800000001");
		IndustryNewsActivity activity = start(IndustryNewsActivity.class);
		PullToRefreshListView news = list(activity, 0);
		// the carousel of the recommended items, the indices, then the first page
		waitUntil(() -> rows(news) == 12 && rows(list(activity, 1)) == 2 && rows(list(activity, 2)) == 2);
		assertEquals("行业新闻", text(activity.getWindow().getDecorView(), R.id.text1));
		assertEquals("专家观点", text(activity.getWindow().getDecorView(), R.id.text3));
		assertEquals(2, item(news, 0).getListChildren().size());
		assertEquals("央行下调存款准备金率0.5个百分点", item(news, 2).getTitle());
		assertEquals(1, item(news, 2).getState()); // hot: read 25 times
		assertEquals("25阅读", text(rowView(news, 2), R.id.tv_read));

		((JournalismFragment) ((FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.pvr_user_pager)).getAdapter())
				.getItem(0)).onLastItemVisible();
		// The second page adds one item, so the count goes from 12 to 13.
		waitUntil(() -> rows(news) == 13);
		// a later page leaves the banner above the list as it is
		assertEquals(3, ((ViewPager) news.getRefreshableView().getAdapter().getView(1, null, news.getRefreshableView())
				.findViewById(R.id.viewPager)).getAdapter().getCount());
		pull(news);
		assertEquals(true, news.isRefreshing());
		// A pull reloads the first page and replaces what paging appended, so the count goes from
		// 13 back to 12.
		waitUntil(() -> !news.isRefreshing() && rows(news) == 12);

		ListView lv = news.getRefreshableView();
		// Position header count + 3 is list row 3, the second news item, whose id 2 must reach the
		// detail screen in the intent.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 3, 0);
		assertEquals(2, started(OneNewsAct.class).getIntExtra("IndustryNewsId", 0));
		// the banner above the list: the first three of the page
		ViewPager banner = (ViewPager) lv.getAdapter().getView(1, null, lv).findViewById(R.id.viewPager);
		assertEquals(3, banner.getAdapter().getCount());
	}

	@Test
	public void anEmptyPageToastsAndStopsThePullSpinner() {
		login("13800000001");
		IndustryNewsActivity activity = start(IndustryNewsActivity.class);
		PullToRefreshListView views = list(activity, 2);
		waitUntil(() -> rows(views) == 2);
		// Dropping every news row with classify 1 leaves the tab 2 request with nothing. The pull
		// must still end its spinner, toast the no-information message and keep the 2 rows it had.
		Backend.store.table("news").removeIf(row -> row.get("classify").getAsInt() == 1);
		pull(views);
		assertEquals(true, views.isRefreshing());
		waitUntil(() -> !views.isRefreshing());
		assertEquals(activity.getString(R.string.no_information), toast());
		assertEquals(2, rows(views));
	}

	@Test
	public void aFailedPullStopsTheSpinnerAndSaysSo() {
		login("13800000001");
		IndustryNewsActivity activity = start(IndustryNewsActivity.class);
		PullToRefreshListView views = list(activity, 2);
		waitUntil(() -> rows(views) == 2);
		// No server answers on port 9, so the pull fails at the connection, and the rows already
		// shown must stay.
		CommonValues.AppUrl = "http://app.server.example:9/";
		pull(views);
		assertEquals(true, views.isRefreshing());
		waitUntil(() -> !views.isRefreshing());
		assertEquals("网络连接失败", toast());
		assertEquals(2, rows(views));
	}

	@Test
	public void closingTheScreenStopsTheRequestThreadsOfItsTabs() throws Exception {
		login("13800000001");
		// buildActivity with setup is used instead of start because the controller is needed later
		// to pause, stop and destroy the screen.
		ActivityController<IndustryNewsActivity> screen = Robolectric.buildActivity(IndustryNewsActivity.class).setup();
		waitUntil(() -> rows(list(screen.get(), 0)) == 12);
		// Volley keeps its dispatcher threads in the private field mDispatchers, read here by
		// reflection from the first tab's request queue. They are captured before destroy so they
		// can be checked afterwards.
		Field dispatchers = RequestQueue.class.getDeclaredField("mDispatchers");
		dispatchers.setAccessible(true);
		Thread[] threads = (Thread[]) dispatchers.get(((BaseFragment) ((FragmentPagerAdapter) ((ViewPager) screen.get()
				.findViewById(R.id.pvr_user_pager)).getAdapter()).getItem(0)).mRequestQueue);
		screen.pause().stop().destroy();
		for (Thread thread : threads) {
			// The join is bounded to 5 s, so a thread that keeps running fails the assert instead
			// of hanging the test.
			thread.join(5000);
			assertFalse(thread.isAlive());
		}
	}

	@Test
	public void aSearchShowsTheMatchesOnTheShownTabAndBackShowsAllAgain() {
		login("13800000001");
		IndustryNewsActivity activity = start(IndustryNewsActivity.class);
		PullToRefreshListView news = list(activity, 0);
		waitUntil(() -> rows(news) == 12);
		activity.findViewById(R.id.bt_searchButton).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_search).getVisibility());
		EditText words = (EditText) activity.findViewById(R.id.et_searchWords);

		words.setText("私募");
		activity.findViewById(R.id.tv_search).performClick();
		// one match, behind the carousel and the indices
		waitUntil(() -> rows(news) == 3);
		assertEquals("私募基金备案新规正式发布", item(news, 2).getTitle());

		words.setText("黄金");
		activity.findViewById(R.id.tv_search).performClick();
		// A search with no match toasts the no-information message and keeps the previous 3 rows
		// instead of clearing the list.
		waitUntil(() -> activity.getString(R.string.no_information).equals(toast()));
		assertEquals(3, rows(news));

		activity.findViewById(R.id.tv_back).performClick();
		// Back reloads the full first page, 12 rows, and hides the search bar again.
		waitUntil(() -> rows(news) == 12);
		assertEquals(View.GONE, activity.findViewById(R.id.layout_search).getVisibility());
	}

	@Test
	public void theIndexRowShowsTheServedIndicesAndOfflineTheLastOnes() {
		login("13800000001");
		IndustryNewsActivity activity = start(IndustryNewsActivity.class);
		PullToRefreshListView news = list(activity, 0);
		// rowView inflates the index row from the data held at that moment, so the wait is on the
		// index value as well as on the row count.
		waitUntil(() -> rows(news) == 12 && "3021.46".equals(text(rowView(news, 1), R.id.shanghaiIndex)));
		View market = rowView(news, 1);
		assertEquals("0.41%", text(market, R.id.shanghaiPercent));
		assertEquals("12.35", text(market, R.id.shanghaiRise));
		assertEquals("105.3", text(market, R.id.hangsengRise));
		// The colours follow the sign of the change: Shenzhen, whose change is -20.1, is drawn
		// green, and Shanghai, up 12.35, is drawn red.
		assertEquals(activity.getResources().getColor(R.color.green), ((TextView) market.findViewById(R.id.shenzhenIndex)).getCurrentTextColor());
		assertEquals(Color.parseColor("#FFE53935"), ((TextView) market.findViewById(R.id.shanghaiIndex)).getCurrentTextColor());

		// offline: the news and the indices of the last visit
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		IndustryNewsActivity offline = start(IndustryNewsActivity.class);
		PullToRefreshListView cached = list(offline, 0);
		waitUntil(() -> rows(cached) == 12 && "3021.46".equals(text(rowView(cached, 1), R.id.shanghaiIndex)));
		assertEquals("-20.1", text(rowView(cached, 1), R.id.shenzhenRise));
		assertEquals("央行下调存款准备金率0.5个百分点", item(cached, 2).getTitle());
	}

	@Test
	public void aFirstPageWithoutClickCountsIsListed() {
		login("13800000001");
		// With clickNum removed from every news row the page must still load, with 0 reads and
		// state 0 for the item.
		for (JsonObject row : Backend.store.table("news")) {
			row.remove("clickNum");
		}
		IndustryNewsActivity activity = start(IndustryNewsActivity.class);
		PullToRefreshListView news = list(activity, 0);
		waitUntil(() -> rows(news) == 12 && rows(list(activity, 1)) == 2 && rows(list(activity, 2)) == 2);
		assertEquals("0阅读", text(rowView(news, 2), R.id.tv_read));
		assertEquals(0, item(news, 2).getState());
	}

	@Test
	public void aCategoryGivenAfterPagingStartsAgainAtTheFirstPage() {
		login("13800000001");
		// Nine copies of a classify 1 row give tab 2 eleven items: a first page of 10 and a second
		// page of 1. The news tab goes from 12 to 13 in the same way.
		for (int i = 0; i < 9; i++) {
			JsonObject copy = row("news", "classify", 1).deepCopy();
			Backend.store.insert("news", copy);
		}
		IndustryNewsActivity activity = start(IndustryNewsActivity.class);
		PullToRefreshListView news = list(activity, 0), views = list(activity, 2);
		waitUntil(() -> rows(news) == 12 && rows(views) == 10);
		FragmentPagerAdapter tabs = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.pvr_user_pager)).getAdapter();
		((JournalismFragment) tabs.getItem(0)).onLastItemVisible();
		((ViewPointFragment) tabs.getItem(2)).onLastItemVisible();
		waitUntil(() -> rows(news) == 13 && rows(views) == 11);

		// Asking for the categories again after paging starts both tabs over at their first page,
		// so 13 goes back to 12 and 11 back to 10.
		activity.getNewsClassify();
		waitUntil(() -> rows(news) == 12 && rows(views) == 10);
		assertEquals("央行下调存款准备金率0.5个百分点", item(news, 2).getTitle());
	}

	@Test
	public void theIndexRowShowsTheIndicesWhereTheLocaleWritesADecimalComma() {
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with a comma, and the index must still read 3021.46.
		// The finally block restores the locale so later tests run with the default.
		Locale.setDefault(Locale.GERMANY);
		try {
			login("13800000001");
			IndustryNewsActivity activity = start(IndustryNewsActivity.class);
			PullToRefreshListView news = list(activity, 0);
			waitUntil(() -> rows(news) == 12 && "3021.46".equals(text(rowView(news, 1), R.id.shanghaiIndex)));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void anAnswerWithoutTheHangSengIndexHidesTheIndexRow() {
		login("13800000001");
		Backend.store.table("market").removeIf(row -> "HSI".equals(s(row, "key")));
		IndustryNewsActivity activity = start(IndustryNewsActivity.class);
		PullToRefreshListView news = list(activity, 0);
		// the two indices of the answer are stored before the missing one
		SQLiteDatabase db = activity.openOrCreateDatabase("JinCai.db", Context.MODE_PRIVATE, null);
		waitUntil(() -> rows(news) == 12 && DatabaseUtils.queryNumEntries(db, "T_GuPiao") == 2);
		db.close();
		assertEquals(View.GONE, rowView(news, 1).findViewById(R.id.rl_gupiao).getVisibility());
	}
}
