/*
 * Drives the shop list screen opened from the More grid through login, the backend's shop table
 * and its picture cache directory, then waits for the asynchronous loads to show. The static
 * helpers reach through the pull-to-refresh view to the wrapped row adapter, and other test
 * classes reuse them for any screen whose list has the same id. The tests cover paging, the local
 * copy of the first page, category filtering while a reload is pending, an unreachable picture,
 * the spinner's first entry, a row's round trip through a Parcel and the verify banner.
 */
package com.torbenor.hsh.HuiLife;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.VerifyMemberSelectActivity;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.ShopJinCaiHuiListInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import backend.Backend;
import host.AppTest;

public class HuiLifeJinCaiActTest extends AppTest {

	/**
	 * Unwraps the ListView inside the PullToRefreshListView; it only works on screens whose list
	 * uses the listRecords id.
	 */
	public static ListView listView(Activity act) {
		return ((PullToRefreshListView) act.findViewById(R.id.listRecords)).getRefreshableView();
	}

	/** The screen's rows, without the pull-to-refresh header. */
	public static BaseAdapter rows(Activity act) {
		// The ListView's adapter is a HeaderViewListAdapter because of the pull-to-refresh header,
		// so the rows come from the adapter it wraps.
		return (BaseAdapter) ((HeaderViewListAdapter) listView(act).getAdapter()).getWrappedAdapter();
	}

	/** The number of rows shown, -1 while the list has no adapter yet. */
	public static int count(Activity act) {
		return listView(act).getAdapter() == null ? -1 : rows(act).getCount();
	}

	/**
	 * Indexes the wrapped adapter, so row 0 is the first shop and not the header.
	 */
	public static String shopName(Activity act, int row) {
		return ((ShopJinCaiHuiListInfo) rows(act).getItem(row)).getShopName();
	}

	/** The list as the More grid's "福利" item opens it, with only the given pictures (empty) in the cache. */
	static HuiLifeJinCaiAct openShops(String... cached) throws Exception {
		// Empties the picture cache, then writes each named file with zero bytes, so a test can
		// tell whether the screen fetches a picture anew.
		File dir = new File(CommonValues.ShopTemoLocalPath);
		dir.mkdirs();
		for (File file : dir.listFiles()) {
			file.delete();
		}
		for (String name : cached) {
			new FileOutputStream(new File(dir, name)).close();
		}
		return start(HuiLifeJinCaiAct.class);
	}

	@Test
	public void shopsListByCategoryPageByPageAndFromTheCacheWithTheirPictures() throws Exception {
		login("13800000001");
		// With the five shops the other tests list, eight deep copies of shop 5 make 13; deepCopy
		// keeps each insert a separate object.
		for (int i = 0; i < 8; i++) {
			Backend.store.insert("shops", row("shops", "id", 5).deepCopy());
		}
		HuiLifeJinCaiAct act = openShops("1.jpg");
		// The first page holds 10 of the 13 shops.
		waitUntil(() -> count(act) == 10);
		assertEquals("美食", ((Button) act.findViewById(R.id.ib_menu02)).getText().toString());
		assertEquals("休闲娱乐", ((ShopJinCaiHuiListInfo) rows(act).getItem(1)).getClassifyName());
		assertEquals(View.GONE, act.findViewById(R.id.layout_approAlert).getVisibility());

		// the picture task fetches the stored shops' pictures anew, the one cached empty too
		waitUntil(() -> new File(CommonValues.ShopTemoLocalPath + "1.jpg").length() > 0);

		// The listener is called directly, and the PULL_FROM_END mode asks for the next page, so
		// 10 grows to 13 rather than reloading.
		act.onRefresh(new PullToRefreshListView(act, Mode.PULL_FROM_END));
		waitUntil(() -> count(act) == 13);

		// Filtering by the third category leaves a single shop.
		act.menu03Shop(null);
		waitUntil(() -> count(act) == 1);
		assertEquals("星光影院", shopName(act, 0));

		// the next visit shows the stored first page, though the server no longer lists any shop
		Backend.store.table("shops").clear();
		// Started without openShops, so the cache stays, and the cleared server table proves the
		// 10 rows come from the stored first page.
		HuiLifeJinCaiAct again = start(HuiLifeJinCaiAct.class);
		waitUntil(() -> count(again) == 10);
		assertEquals("江南小馆", shopName(again, 0));
	}

	@Test
	public void aMenuTappedWhileTheListReloadsShowsOnlyItsShops() throws Exception {
		login("13800000001");
		HuiLifeJinCaiAct act = openShops();
		// Waits for both the shops and the category labels, so the menu button already has its
		// category when tapped.
		waitUntil(() -> count(act) == 5 && "休闲娱乐".equals(((Button) act.findViewById(R.id.ib_menu03)).getText().toString()));
		// PULL_FROM_START starts a full reload, whose late answer must not replace the filtered
		// list.
		act.onRefresh(new PullToRefreshListView(act, Mode.PULL_FROM_START));
		act.menu03Shop(null); // the reload has not come back yet
		waitUntil(() -> count(act) == 1);
		assertEquals("星光影院", shopName(act, 0));
	}

	@Test
	public void aShopWhosePictureCannotBeFetchedIsListedWithTheOthers() throws Exception {
		login("13800000001");
		// Points shop 3's picture at an unreachable URL; the shop is still expected at row 2 among
		// all five.
		row("shops", "id", 3).addProperty("picURL", "http://app.server.example:9/img/shop3.png"); // nothing listens there
		HuiLifeJinCaiAct act = openShops();
		waitUntil(() -> count(act) == 5);
		assertEquals("悦颜美容", shopName(act, 2));
	}

	@Test
	public void theFirstEntryOfTheMoreSpinnerLoadsToo() throws Exception {
		login("13800000001");
		HuiLifeJinCaiAct act = openShops();
		Spinner more = (Spinner) act.findViewById(R.id.ib_menu05);
		// Waits until the spinner has laid out its selected view, so the later setSelection
		// reaches its listener.
		waitUntil(() -> count(act) == 5 && more.getSelectedView() != null);
		// Passing false selects without animation; entry 1 filters down to one shop.
		more.setSelection(1, false);
		waitUntil(() -> count(act) == 1);
		assertEquals("湖畔酒店", shopName(act, 0));
		more.setSelection(0, false); // the stand-in's first entry, 更多, lists every shop
		waitUntil(() -> count(act) == 5);
	}

	@Test
	public void aShopRowPassedBetweenScreensComesBackWhole() throws Exception {
		login("13800000001");
		HuiLifeJinCaiAct act = openShops();
		waitUntil(() -> count(act) == 5);
		ShopJinCaiHuiListInfo shop = (ShopJinCaiHuiListInfo) rows(act).getItem(0);
		Bundle extras = new Bundle();
		extras.putParcelable("shop", shop);
		// Writes the Bundle to a Parcel and reads it back from position 0, as an Intent extra
		// crosses between screens.
		Parcel parcel = Parcel.obtain();
		extras.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// The test's class loader lets the Bundle find the entity class when it unparcels the
		// shop.
		ShopJinCaiHuiListInfo copy = parcel.readBundle(getClass().getClassLoader()).getParcelable("shop");
		assertEquals("http://app.server.example:9000/img/shop1.png", copy.getPicURL1());
		assertEquals(shop.getTel(), copy.getTel());
		assertEquals(shop.getPicURL(), copy.getPicURL());
		assertEquals("会员专享：每月一次免费甜品", copy.getPeInfo());
		assertEquals(1, copy.getShowPE());
	}

	@Test
	public void anUnverifiedMemberIsOfferedVerification() throws Exception {
		login("13800000002");
		HuiLifeJinCaiAct act = openShops();
		waitUntil(() -> count(act) == 5);
		// The banner stays visible for this unverified member, and tapping it opens the chooser
		// with fromPage 2.
		act.findViewById(R.id.layout_approAlert).performClick();
		Intent intent = started(VerifyMemberSelectActivity.class);
		assertEquals(2, intent.getIntExtra("fromPage", 0));
	}
}
