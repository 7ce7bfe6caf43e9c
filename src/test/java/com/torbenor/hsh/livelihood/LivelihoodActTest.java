/*
 * Exercises the activities tab: a list built from two answers, with not-begun activities placed
 * above pages of finished ones. The tests cover paging, refresh, opening an activity, a Parcel
 * round trip, the verification banner for an unverified member, the offline cache, the countdown
 * ending when the tab is destroyed, failed reloads, publishing an activity and QR sign-in. rows
 * unwraps the HeaderViewListAdapter around LivelihoodAdapter, so adapter positions start at the
 * first activity. loaded waits for both answers before a test reads rows.
 */
package com.torbenor.hsh.livelihood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcel;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.CaptureActivity;
import com.torbenor.hsh.R;
import com.torbenor.hsh.VerifyMemberSelectActivity;
import com.torbenor.hsh.adapter.LivelihoodAdapter;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.LivelihoodListInfo;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import host.AppTest;

public class LivelihoodActTest extends AppTest {

	public static ListView list(Activity act, int id) {
		return ((PullToRefreshListView) act.findViewById(id)).getRefreshableView();
	}

	static LivelihoodAdapter rows(LivelihoodAct act) {
		// The ListView wraps the adapter because of its headers, and the wrapped adapter's
		// positions leave the headers out.
		return (LivelihoodAdapter) ((HeaderViewListAdapter) list(act, R.id.listLiveLihood).getAdapter()).getWrappedAdapter();
	}

	/** Clicks the view showing the text, as the user would (its onClick is wired in the layout). */

	/** The list once both answers are in: not-begun rows first, then the finished ones. */
	static LivelihoodAdapter loaded(LivelihoodAct act, int count) {
		LivelihoodAdapter rows = rows(act);
		// A count alone could be reached before the not-begun rows are placed first, so the type
		// of row 0 is checked as well.
		waitUntil(() -> rows.getCount() == count && rows.getItem(0).getType() == 1);
		return rows;
	}

	@Test
	public void theTabListsNotBegunActivitiesAboveFinishedPagesAndOpensOne() {
		login("13800000001");
		// Ten copies of activity 5 make 15 activities in all. The first load shows 13, paging adds
		// the last 2, and a refresh goes back to 13.
		for (int i = 0; i < 10; i++) {
			Backend.store.insert("activities", row("activities", "id", 5).deepCopy());
		}
		LivelihoodAct act = start(LivelihoodAct.class);
		LivelihoodAdapter rows = loaded(act, 13);
		assertEquals("创业项目路演", rows.getItem(0).getActTitle());
		assertEquals(1, rows.getItem(2).getStateBefore());
		assertEquals("春季理财讲座", rows.getItem(3).getActTitle());
		assertEquals(View.GONE, act.findViewById(R.id.layout_approAlert).getVisibility());
		// The countdown text is written by a timer after loading, so it is waited on rather than
		// read at once.
		waitUntil(() -> String.valueOf(rows.getItem(0).getCurrentTime()).startsWith("离报名截止:"));
		assertEquals("活动预告", rows.getItem(2).getCurrentTime());
		View first = rows.getView(0, null, list(act, R.id.listLiveLihood));
		assertEquals("200", ((TextView) first.findViewById(R.id.tv_live_money)).getText().toString());
		// Passing row 0's view as convertView checks that a row whose sign-up has not begun clears
		// the money icon and the price of 200 left by row 0.
		View recycled = rows.getView(2, first, list(act, R.id.listLiveLihood)); // its sign-up has not begun
		assertEquals(View.GONE, recycled.findViewById(R.id.iv_money).getVisibility());
		assertEquals("", ((TextView) recycled.findViewById(R.id.tv_live_money)).getText().toString());

		act.onLastItemVisible();
		waitUntil(() -> rows.getCount() == 15);
		act.onRefresh((PullToRefreshListView) act.findViewById(R.id.listLiveLihood));
		waitUntil(() -> rows.getCount() == 13);
		list(act, R.id.listLiveLihood).performItemClick(null, 2, 0);
		assertEquals(1, started(OneLivelihoodAct.class).getIntExtra("ActivityId", 0));
	}

	@Test
	public void anActivityPassedBetweenScreensComesBackWhole() {
		login("13800000001");
		LivelihoodListInfo activity = loaded(start(LivelihoodAct.class), 5).getItem(0);
		Bundle extras = new Bundle();
		extras.putParcelable("activity", activity);
		Parcel parcel = Parcel.obtain();
		extras.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// The Bundle is written to a Parcel, rewound to position 0 and read back with this class's
		// loader, so the Parcelable class can be found. This checks each field survives the trip.
		LivelihoodListInfo copy = parcel.readBundle(getClass().getClassLoader()).getParcelable("activity");
		assertEquals("创业项目路演", copy.getActTitle());
		assertEquals(activity.getPublishTime(), copy.getPublishTime());
		assertEquals(200, copy.getSignPrice(), 0);
		assertEquals(activity.getId(), copy.getId());
		assertEquals(activity.getState_bebeing(), copy.getState_bebeing());
	}

	@Test
	public void anUnverifiedMemberSeesTheBannerThatLeadsToVerification() {
		// This second account is not verified, so the banner shows, and clicking it starts
		// verification with fromPage 2.
		login("13800000002");
		LivelihoodAct act = start(LivelihoodAct.class);
		View banner = act.findViewById(R.id.layout_approAlert);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		assertEquals(2, started(VerifyMemberSelectActivity.class).getIntExtra("fromPage", 0));
	}

	@Test
	public void offlineTheCachedListShowsEachActivityOnce() {
		login("13800000001");
		// The first, online visit fills the cache. The second start sees no network, toasts the
		// no-connection message and shows the same 5 activities with no duplicates.
		loaded(start(LivelihoodAct.class), 5);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		LivelihoodAdapter rows = rows(start(LivelihoodAct.class));
		assertEquals("网络无法连接", toast());
		assertEquals(5, rows.getCount());
		assertEquals("创业项目路演", rows.getItem(0).getActTitle());
		assertEquals("http://app.server.example:9000/page/activity-2", rows.getItem(0).getNewsUrl());
		assertEquals("春季理财讲座", rows.getItem(3).getActTitle());
	}

	/** Runs the main looper for the given time, as waitUntil does. */
	static void waitFor(long millis) {
		// The deadline is wall-clock time, and waitUntil keeps running the main looper until it
		// passes.
		long until = System.currentTimeMillis() + millis;
		waitUntil(() -> System.currentTimeMillis() >= until);
	}

	@Test
	public void theCountdownEndsWithTheTab() {
		login("13800000001");
		ActivityController<LivelihoodAct> tab = Robolectric.buildActivity(LivelihoodAct.class).setup();
		LivelihoodAdapter rows = loaded(tab.get(), 5);
		waitUntil(() -> String.valueOf(rows.getItem(0).getCurrentTime()).startsWith("离报名截止:"));
		// After destroy, 200 ms let a tick already queued land, and then the text is blanked. The
		// test relies on a running countdown rewriting the text within the 2500 ms that follow, so
		// a blank text proves the timer stopped.
		tab.pause().stop().destroy();
		waitFor(200); // a tick already on its way
		rows.getItem(0).setCurrentTime("");
		waitFor(2500);
		assertEquals("", rows.getItem(0).getCurrentTime());
	}

	@Test
	public void aReloadThatFailsEndsTheRefreshWithAMessage() {
		login("13800000001");
		LivelihoodAct act = start(LivelihoodAct.class);
		loaded(act, 5);
		PullToRefreshListView view = (PullToRefreshListView) act.findViewById(R.id.listLiveLihood);
		CommonValues.AppUrl = "http://app.server.example:9/"; // nothing listens there
		view.setRefreshing(); // as a pull does: the spinner shows and the list reloads
		act.onRefresh(view);
		waitUntil(() -> "网络连接失败".equals(toast()));
		assertFalse(view.isRefreshing());

		CommonValues.AppUrl = "http://app.server.example:9000/";
		// Giving the stored user another token makes the server refuse the app's session, and the
		// refresh must end on that answer too.
		row("users", "userPhone", "13800000001").addProperty("token", "token-of-another-login");
		view.setRefreshing();
		act.onRefresh(view);
		waitUntil(() -> "用户名不匹配请重新登录".equals(toast()));
		assertFalse(view.isRefreshing());
	}

	@Test
	public void aPublishedActivityShowsInTheList() {
		login("13800000001");
		LivelihoodAct act = start(LivelihoodAct.class);
		loaded(act, 5);
		tap(act, "发起活动");
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.bt_ensure).performClick();
		// An empty title is refused with a toast before anything is sent.
		assertEquals("活动主题不能为空", toast());

		((TextView) dialog.findViewById(R.id.et_activityTitle)).setText("读书会");
		((TextView) dialog.findViewById(R.id.et_organizer)).setText("会员俱乐部");
		dialog.findViewById(R.id.et_startTime).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		DatePicker date = (DatePicker) picker.findViewById(R.id.datepicker);
		Time now = new Time();
		now.setToNow();
		// The date picker opens on the current month.
		assertEquals(now.month, date.getMonth());
		date.updateDate(2099, 0, 5);
		((TimePicker) picker.findViewById(R.id.timepicker)).setCurrentHour(12);
		((TimePicker) picker.findViewById(R.id.timepicker)).setCurrentMinute(30);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the picker's result reach the start time field before the
		// form is sent.
		ShadowLooper.idleMainLooper();
		((TextView) dialog.findViewById(R.id.et_endTime)).setText("2099-01-05 18:00");
		((TextView) dialog.findViewById(R.id.et_applyEnd)).setText("2099-01-05 09:00");
		((TextView) dialog.findViewById(R.id.et_maxNum)).setText("30");
		((TextView) dialog.findViewById(R.id.et_holdPlace)).setText("上海图书馆");
		dialog.findViewById(R.id.bt_ensure).performClick();

		waitUntil(() -> "发布成功".equals(toast()));
		LivelihoodAdapter rows = loaded(start(LivelihoodAct.class), 6); // the tab opened again
		assertEquals("读书会", rows.getItem(0).getActTitle());
		// 2099 with month 0 and day 5 at 12:30 from the pickers comes back as 2099-01-05 12:30:00,
		// since the month index starts at 0 and the stored time carries seconds.
		assertEquals("2099-01-05 12:30:00", rows.getItem(0).getActivityStartTime());
	}

	@Test
	public void scanningAnActivitysQrSignsIn() {
		login("13800000001");
		LivelihoodAct act = start(LivelihoodAct.class);
		tap(act, "扫码签到");
		Intent scan = started(CaptureActivity.class);
		// The scanner's RESULT extra is JSON naming activity 2, so a sign-in row for this user and
		// activity is expected.
		shadowOf(act).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("RESULT", "{\"activityId\":\"2\"}"));
		waitUntil(() -> "签到成功".equals(toast()));
		assertEquals("13800000001", s(row("signins", "activityId", 2), "userPhone"));

		// A result that is not that JSON is refused with a toast at once.
		shadowOf(act).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("RESULT", "http://example.com/"));
		assertEquals("错误的二维码", toast());
		// The count covers every sign-in row in the store after the refused scan.
		assertTrue(Backend.store.where("signins", r -> true).size() == 2);
	}
}
