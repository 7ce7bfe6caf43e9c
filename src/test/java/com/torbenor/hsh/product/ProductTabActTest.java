/*
 * Checks ProductTabAct's product list. It covers the rows of the default category and of the
 * category behind tv_new_three, opening a product with its id, the list shown without a network,
 * and the toast when no further page exists. list unwraps the ListView inside the
 * PullToRefreshListView, and rows subtracts header and footer views so that counts cover products
 * only.
 */
package com.torbenor.hsh.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import host.AppTest;

public class ProductTabActTest extends AppTest {

	static ListView list(android.app.Activity act) {
		return ((PullToRefreshListView) act.findViewById(R.id.listRecords)).getRefreshableView();
	}

	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}


	@Test
	public void aCategoryListsItsProductsOpensOneAndStaysCachedOffline() {
		login("13800000001");
		ProductTabAct act = start(ProductTabAct.class);
		ListView list = list(act);
		waitUntil(() -> rows(list) == 2);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("某科技股份减持计划", text(row, R.id.tv_productTitle));
		assertEquals("所属行业:IT|通信|电子|互联网", text(row, R.id.tv_industryClassify));
		assertEquals("有效日期:2016-03-01-2016-06-30", text(row, R.id.tv_effDate));
		// The click goes through the list's item listener, and the OneProductAct it starts must
		// carry ProId 2 for list position 2.
		list.performItemClick(row, 2, 0);
		assertEquals(2, started(OneProductAct.class).getIntExtra("ProId", 0));

		act.findViewById(R.id.tv_new_three).performClick();
		// The other category has a single product, so rows drops to one.
		waitUntil(() -> rows(list) == 1);
		assertEquals("新三板物流企业定增", text(list.getAdapter().getView(1, null, list), R.id.tv_productTitle));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a new ProductTabAct is asserted without any waiting, yet it
		// shows two rows, so they come from what the earlier visit stored.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(2, rows(list(start(ProductTabAct.class))));
	}

	@Test
	public void scrollingPastTheLastPageSaysThereIsNoMore() {
		login("13800000001");
		ProductTabAct act = start(ProductTabAct.class);
		waitUntil(() -> rows(list(act)) == 2);
		// Both products fit on the first page, so asking for the next page brings nothing and the
		// list keeps its two rows.
		act.onLastItemVisible();
		waitUntil(() -> "没有更多信息了".equals(toast()));
		assertEquals(2, rows(list(act)));
	}
}
