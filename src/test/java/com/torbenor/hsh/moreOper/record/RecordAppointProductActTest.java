/*
 * Covers the product-appointment record screen. A sign-up made on a product screen appears at the
 * top of the list, the search dialog narrows the records by keyword, and a keyword that matches
 * nothing brings up the empty view. With 26 records, paging checks that a repeated end-of-list
 * call loads one page, and that after a search the next page still carries the keyword.
 */
package com.torbenor.hsh.moreOper.record;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.adapter.RecordAptProductListAdapter;
import com.torbenor.hsh.entity.RecordAptProductListInfo;
import com.torbenor.hsh.product.OneProductAct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import host.AppTest;

public class RecordAppointProductActTest extends AppTest {

	/**
	 * Counts record rows only, leaving out the pull-to-refresh header and any footers.
	 */
	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Renders the row at position, with the header included in the numbering, and reads the text
	 * view id from it.
	 */
	static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Opens the search dialog, types the keyword and confirms; waiting for the resulting request
	 * is left to the caller.
	 */
	static void search(RecordAppointProductAct act, String keyWord) {
		act.search(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_shopNameKeyWord)).setText(keyWord);
		dialog.findViewById(R.id.bt_ensure).performClick();
	}

	@Test
	public void aSignUpIsListedAndTheSearchFiltersTheRecords() {
		login("13800000001");
		OneProductAct product = start(OneProductAct.class, new Intent(RuntimeEnvironment.getApplication(), OneProductAct.class).putExtra("ProId", 1));
		product.signUpPro(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ensure).performClick();
		waitUntil(() -> "预约成功".equals(toast()));

		RecordAppointProductAct act = start(RecordAppointProductAct.class);
		ListView list = ((PullToRefreshListView) act.findViewById(R.id.listRecords)).getRefreshableView();
		// The seeded appointment plus the new sign-up make two rows, and the sign-up for product 1
		// is newest, so it is at position 1.
		waitUntil(() -> rows(list) == 2);
		assertEquals("某科技股份减持计划", text(list, 1, R.id.tv_proTitle));
		assertEquals("状态:已预约", text(list, 1, R.id.tv_approState));

		search(act, "物流");
		waitUntil(() -> rows(list) == 1);
		assertEquals("新三板物流企业定增", text(list, 1, R.id.tv_proTitle));
		assertEquals("状态:审核通过", text(list, 1, R.id.tv_approState));
	}

	@Test
	public void aSearchThatMatchesNothingShowsTheEmptyHint() {
		login("13800000001");
		RecordAppointProductAct act = start(RecordAppointProductAct.class);
		ListView list = ((PullToRefreshListView) act.findViewById(R.id.listRecords)).getRefreshableView();
		// Only the seeded appointment is listed before the search.
		waitUntil(() -> rows(list) == 1);
		search(act, "基金");
		waitUntil(() -> "没有更多信息了".equals(toast()));
		// rl_visibility1 is the view shown when no record matches.
		assertEquals(View.VISIBLE, act.findViewById(R.id.rl_visibility1).getVisibility());
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Reads titles from the wrapped adapter rather than from rendered rows, so the header
		// never counts and every loaded item is included.
		RecordAptProductListAdapter rows = (RecordAptProductListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			titles.add(((RecordAptProductListInfo) rows.getItem(i)).getProductTitle());
		}
		return titles;
	}

	@Test
	public void eachPageLoadsOnceAndASearchKeepsItsConditionsOnItsNextPage() {
		login("13800000001");
		// newest first: 15 of 某科技股份减持计划, then 11 of 新三板物流企业定增 (the seed's one the oldest)
		for (int i = 0; i < 25; i++) {
			JsonObject appointment = row("appointments", "id", 1).deepCopy();
			// i < 10 makes the first ten copies product 3, so the fifteen product 1 copies are the
			// newest and fill page one and half of page two.
			appointment.addProperty("productId", i < 10 ? 3 : 1);
			Backend.store.insert("appointments", appointment);
		}
		RecordAppointProductAct act = start(RecordAppointProductAct.class);
		ListView list = ((PullToRefreshListView) act.findViewById(R.id.listRecords)).getRefreshableView();
		waitUntil(() -> rows(list) == 10);
		// the end of the list is reached again while the next page loads
		act.onLastItemVisible();
		act.onLastItemVisible();
		RecordReplaceSignUpTest.settle();
		// Twenty titles mean the two calls together fetched the second page once, with all fifteen
		// product 1 records in it.
		assertEquals(20, titles(list).size());
		assertEquals(15, Collections.frequency(titles(list), "某科技股份减持计划"));

		search(act, "物流");
		// The search resets the list to the first ten of its eleven matching records.
		waitUntil(() -> rows(list) == 10);
		act.onLastItemVisible();
		// Waiting for at least 11 and then settling would catch a page appended twice, which would
		// leave more than 11 titles.
		waitUntil(() -> rows(list) >= 11);
		RecordReplaceSignUpTest.settle();
		assertEquals(Collections.nCopies(11, "新三板物流企业定增"), titles(list));
	}
}
