/*
 * Checks the shop-collection screen against seeded data: shops are listed newest first under
 * category tabs whose labels arrive from the backend, a tab narrows the list and the all tab
 * restores it, and a long press plus confirm removes one shop while the rest still open. Another
 * test sends an unverified member away before any list shows. A third holds network answers back
 * with a latch so that end-of-list calls and a tab pick happen while a page is still loading,
 * checking that no page is added twice and that the tab's filter wins.
 */
package com.torbenor.hsh.moreOper.mycollect;

import static com.torbenor.hsh.HuiLife.HuiLifeJinCaiActTest.count;
import static com.torbenor.hsh.HuiLife.HuiLifeJinCaiActTest.listView;
import static com.torbenor.hsh.HuiLife.HuiLifeJinCaiActTest.shopName;
import static com.torbenor.hsh.moreOper.CollectBusinessCardsActTest.afterTheLoads;
import static com.torbenor.hsh.moreOper.CollectBusinessCardsActTest.slowNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torbenor.hsh.HuiLife.OneShopJCHAct;
import com.torbenor.hsh.MenuTabFramworkAct;
import com.torbenor.hsh.R;
import com.torbenor.hsh.moreOper.MoreMyCollectAct;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.CommonApi;
import host.AppTest;

public class ShopCollectionActTest extends AppTest {

	@Test
	public void collectedShopsListByCategoryAndOneRemovedLeavesTheRightShopsToOpen() {
		login("13800000001");
		// The screen is reached through the collect menu's entry, and the intent that entry
		// started is replayed so the screen gets the same extras as in real navigation.
		start(MoreMyCollectAct.class).lifeCollect(null);
		ShopCollectionAct act = start(ShopCollectionAct.class, started(ShopCollectionAct.class));
		// Waits for both the three rows and the third tab's label, so the menu03 tab is filled in
		// before it is tapped.
		waitUntil(() -> count(act) == 3 && "休闲娱乐".equals(((TextView) act.findViewById(R.id.ib_menu03)).getText().toString()));
		assertEquals("悦颜美容", shopName(act, 0)); // the latest collected first
		act.menu03Shop(null);
		waitUntil(() -> count(act) == 1);
		assertEquals("星光影院", shopName(act, 0));
		act.allShop(null);
		waitUntil(() -> count(act) == 3);

		ListView list = listView(act);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		list.performItemClick(null, 1, 0); // the lift that ends the long press opens nothing
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ensure).performClick();
		waitUntil(() -> "取消成功".equals(toast()));
		assertEquals(2, count(act));
		// The removed first row was the collection of shop 3, which the backend has now dropped.
		assertNull(CommonApi.collected("13800000001", 1, 3));
		// With shop 3 gone, position 1 holds shop 2, so the opened shop screen gets shopId 2 and
		// FromPlace 1.
		list.performItemClick(null, 1, 0);
		Intent shop = started(OneShopJCHAct.class);
		assertEquals(2, shop.getIntExtra("shopId", 0));
		assertEquals(1, shop.getIntExtra("FromPlace", 0));
	}

	@Test
	public void anUnverifiedMemberIsSentToVerifyFirst() {
		login("13800000002");
		start(ShopCollectionAct.class);
		assertEquals(3, started(MenuTabFramworkAct.class).getIntExtra("toPageNum", 0));
		assertEquals("账号尚未审核，请点击'个人信息'进行审核", toast());
	}

	@Test
	public void eachPageLoadsOnceAndACategoryPickedDuringALoadShowsOnlyItsShops() {
		login("13800000001");
		for (int i = 0; i < 20; i++) { // 23 collected shops: pages of 10, 10 and 3
			JsonObject collection = new JsonObject();
			collection.addProperty("userPhone", "13800000001");
			collection.addProperty("collectType", 1);
			collection.addProperty("itemId", 1);
			// Each insert is a collection of shop 1 by this member, added on top of the three
			// seeded ones.
			Backend.store.insert("collections", collection);
		}
		ShopCollectionAct act = start(ShopCollectionAct.class);
		waitUntil(() -> count(act) == 10 && "休闲娱乐".equals(text(act, R.id.ib_menu03)));
		// The latch is counted down only after the calls below, so they all happen before the held
		// page answer is let through.
		CountDownLatch slow = slowNetwork();
		act.onLastItemVisible();
		act.onLastItemVisible(); // the last row shows again while page 1 loads
		slow.countDown();
		afterTheLoads();
		// Twenty rows rather than thirty show that the second end-of-list call did not fetch the
		// page a second time.
		assertEquals(20, count(act));

		slow = slowNetwork();
		act.onLastItemVisible();
		act.menu03Shop(null); // while page 2 loads
		slow.countDown();
		afterTheLoads();
		// The tab picked during the load decides the list: one shop, with the three rows of the
		// pending page not appended.
		assertEquals(1, count(act));
		assertEquals("星光影院", shopName(act, 0));
	}
}
