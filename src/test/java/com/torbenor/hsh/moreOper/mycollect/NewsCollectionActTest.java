/*
 * Covers the collected news list (collectType 0): row titles and their colors, opening and
 * uncollecting a row, the empty hint, and the placeholder picture when a row is rebound offline.
 * collectedElevenTimes and aFailedLoadEndsAndItsPageIsAskedForAgainOn are shared with the activity
 * collection test. The second takes any screen that is both a refresh listener and a last-item
 * listener. It first lets a pull fail and end, then has the server refuse page two, then checks
 * that the same page is asked for again and arrives.
 */
package com.torbenor.hsh.moreOper.mycollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.industry.OneNewsAct;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.CommonApi;
import host.AppTest;

public class NewsCollectionActTest extends AppTest {

	private static ListView list(NewsCollectionAct activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.listRecords)).getRefreshableView();
	}

	private static TextView title(NewsCollectionAct activity, int row) {
		// getChildAt only sees laid-out rows, so callers wait for the child count first. The
		// header count shifts the row index past the pull header.
		return (TextView) list(activity).getChildAt(list(activity).getHeaderViewsCount() + row).findViewById(R.id.tv_newsTitle);
	}

	@Test
	public void theCollectedNewsAreListedOpenedAndUncollected() {
		login("13800000001");
		JsonObject collection = new JsonObject();
		collection.addProperty("userPhone", "13800000001");
		collection.addProperty("collectType", 0);
		collection.addProperty("itemId", 1);
		Backend.store.insert("collections", collection);
		// item 3 is read and collected on its page
		OneNewsAct news = start(OneNewsAct.class, new Intent(RuntimeEnvironment.getApplication(), OneNewsAct.class)
				.putExtra("IndustryNewsId", 3));
		// Waits for the collect button's tag, which is set as the page loads, before clicking it.
		waitUntil(() -> news.findViewById(R.id.btn_Collect).getTag() != null);
		news.findViewById(R.id.btn_Collect).performClick();
		// Item 3's collection row appears in the store once the click's request is done.
		waitUntil(() -> CommonApi.collected("13800000001", 0, 3) != null);

		NewsCollectionAct activity = start(NewsCollectionAct.class);
		// Waits until both collected rows are laid out after the header.
		waitUntil(() -> list(activity).getChildCount() > 2 && title(activity, 1) != null);
		assertEquals("沪深两市成交额重回万亿", title(activity, 0).getText().toString());
		// Row 0 is item 3, the item opened above, and is shown in gray. Row 1, item 1, stays
		// black.
		assertEquals(activity.getResources().getColor(R.color.gray), title(activity, 0).getCurrentTextColor());
		assertEquals(activity.getResources().getColor(R.color.black), title(activity, 1).getCurrentTextColor());

		ListView lv = list(activity);
		lv.performItemClick(lv.getChildAt(lv.getHeaderViewsCount() + 1), lv.getHeaderViewsCount() + 1, 0);
		// Clicking row 1 opens the news item with id 1.
		assertEquals(1, started(OneNewsAct.class).getIntExtra("IndustryNewsId", 0));

		// A long press on row 0, item 3, followed by the confirm, uncollects it.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(lv.getHeaderViewsCount()), lv.getHeaderViewsCount(), 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.bt_ensure).performClick();
		waitUntil(() -> "取消成功".equals(toast()));
		// One row is left once header and footer rows are taken out of the count.
		assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
		assertNull(CommonApi.collected("13800000001", 0, 3));
	}

	@Test
	public void anEmptyCollectionShowsItsHint() {
		login("13800000001");
		NewsCollectionAct activity = start(NewsCollectionAct.class);
		waitUntil(() -> activity.findViewById(R.id.rl_visibility1).getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.no_information), toast());
	}

	@Test
	public void offlineARowShowsThePlaceholderNotThePictureOfItsLastItem() {
		login("13800000001");
		for (int id = 1; id <= 2; id++) {
			JsonObject collection = new JsonObject();
			collection.addProperty("userPhone", "13800000001");
			collection.addProperty("collectType", 0);
			collection.addProperty("itemId", id);
			Backend.store.insert("collections", collection);
		}
		NewsCollectionAct activity = start(NewsCollectionAct.class);
		ListView lv = list(activity);
		// Waits until the first row's picture has been replaced by the image loader's rounded
		// drawable, so a picture is really on the row.
		waitUntil(() -> lv.getChildCount() > 2 && picture(lv.getChildAt(lv.getHeaderViewsCount())) instanceof RoundedDrawable);
		View row = lv.getChildAt(lv.getHeaderViewsCount());

		// offline, the row is bound to the next item as the list recycles it
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Rebinds the same row view to the next item, as the list does when it recycles a row.
		lv.getAdapter().getView(lv.getHeaderViewsCount() + 1, row, lv);
		// The row must fall back to the loadpic placeholder rather than keep its previous item's
		// picture.
		assertEquals(R.drawable.loadpic, shadowOf(picture(row)).getCreatedFromResId());
	}

	private static Drawable picture(View row) {
		return ((ImageView) row.findViewById(R.id.iv_newsPic)).getDrawable();
	}

	/** The member has collected the item of the type eleven times: two pages, of 10 rows and 1. */
	static void collectedElevenTimes(String phone, int collectType, int itemId) {
		// Eleven identical rows, each listed as its own row: the first page fills with 10 and the
		// second gets 1.
		for (int i = 0; i < 11; i++) {
			JsonObject collection = new JsonObject();
			collection.addProperty("userPhone", phone);
			collection.addProperty("collectType", collectType);
			collection.addProperty("itemId", itemId);
			Backend.store.insert("collections", collection);
		}
	}

	/** On a collection list of two pages: a pull that cannot reach the server ends, and a page the server refuses is asked for again. */
	static <T extends Activity & OnRefreshListener<ListView> & OnLastItemVisibleListener> void aFailedLoadEndsAndItsPageIsAskedForAgainOn(T act,
			String phone) {
		// The bound on T lets both collection screens be driven through onRefresh and
		// onLastItemVisible.
		PullToRefreshListView pull = (PullToRefreshListView) act.findViewById(R.id.listRecords);
		ListView list = pull.getRefreshableView();
		// Only the first page of 10 is loaded at this point.
		waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 10);
		// From here requests go to an address where they fail, as the toast below expects.
		CommonValues.AppUrl = "http://app.server.example:9/";
		// setRefreshing(false) enters the refreshing state without scrolling, as a real pull
		// would, before onRefresh runs.
		pull.setRefreshing(false);
		act.onRefresh(pull);
		waitUntil(() -> "网络连接失败".equals(toast()));
		// The failed pull must end the refreshing state.
		assertFalse(pull.isRefreshing());

		CommonValues.AppUrl = "http://app.server.example:9000/";
		row("users", "userPhone", phone).addProperty("token", "another"); // the session ended elsewhere
		// Asking for page two with the changed token is refused with the mismatch toast.
		act.onLastItemVisible();
		waitUntil(() -> "用户名不匹配请重新登录".equals(toast()));
		// Setting the token back to token- followed by the phone lets the next request through.
		row("users", "userPhone", phone).addProperty("token", "token-" + phone);
		act.onLastItemVisible();
		// Page two arrives as the eleventh row, so the refused request did not move the page on.
		waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 11);
	}

	@Test
	public void aFailedLoadEndsAndItsPageIsAskedForAgain() {
		login("13800000001");
		collectedElevenTimes("13800000001", 0, 1);
		aFailedLoadEndsAndItsPageIsAskedForAgainOn(start(NewsCollectionAct.class), "13800000001");
	}
}
