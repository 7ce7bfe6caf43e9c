/*
 * Drives the product-collection screen end to end: a product collected from its detail screen
 * shows up as the only record, a tap on it opens that product, and a long press followed by
 * confirming the dialog removes it both from the list and from the backend. The second test seeds
 * extra collections and then runs the paging check shared with the news collection test on this
 * screen.
 */
package com.torbenor.hsh.moreOper.mycollect;

import static com.torbenor.hsh.moreOper.mycollect.NewsCollectionActTest.aFailedLoadEndsAndItsPageIsAskedForAgainOn;
import static com.torbenor.hsh.moreOper.mycollect.NewsCollectionActTest.collectedElevenTimes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.product.OneProductAct;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.CommonApi;
import host.AppTest;

public class ProductCollectionActTest extends AppTest {

	@Test
	public void aCollectedProductIsListedOpensAndIsRemoved() {
		login("13800000001");
		OneProductAct product = start(OneProductAct.class, new android.content.Intent(RuntimeEnvironment.getApplication(), OneProductAct.class).putExtra("ProId", 2));
		View collect = product.findViewById(R.id.btn_collect);
		// Waits until the collect button carries a tag, which the test takes as the product detail
		// having loaded, before clicking it.
		waitUntil(() -> collect.getTag() != null);
		collect.performClick();
		waitUntil(() -> "收藏成功".equals(toast()));

		ProductCollectionAct act = start(ProductCollectionAct.class);
		ListView list = ((PullToRefreshListView) act.findViewById(R.id.listRecords)).getRefreshableView();
		// Header and footer rows are subtracted so only records are counted; exactly one
		// collection is expected.
		waitUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		// Position 1 is the first record, after the list's header row.
		list.performItemClick(null, 1, 0);
		assertEquals(2, started(OneProductAct.class).getIntExtra("ProId", 0));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		list.performItemClick(null, 1, 0); // the tap that ends the long press opens nothing
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ensure).performClick();
		waitUntil(() -> "取消成功".equals(toast()));
		assertEquals(View.VISIBLE, act.findViewById(R.id.rl_visibility1).getVisibility());
		// The backend no longer holds this member's collection with the same type and item
		// arguments as the product collected above.
		assertNull(CommonApi.collected("13800000001", 2, 2));
	}

	@Test
	public void aFailedLoadEndsAndItsPageIsAskedForAgain() {
		login("13800000001");
		// Eleven collections give the screen more than one page of records before the shared check
		// runs.
		collectedElevenTimes("13800000001", 2, 2);
		aFailedLoadEndsAndItsPageIsAskedForAgainOn(start(ProductCollectionAct.class), "13800000001");
	}
}
