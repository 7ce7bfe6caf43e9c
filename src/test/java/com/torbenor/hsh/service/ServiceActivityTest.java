/*
 * Covers ServiceActivity, the service tab. It checks the function grid, the partner grid and the
 * banner pager with its dot indicators, each of which opens a web page. It also checks the icon
 * files cached under productLocalPath and a first start without a network. Items come from backend
 * rows, so each test waits on grid and pager counts before clicking; started then takes the intent
 * the click sent, and OneService or NewsService is built from it to check the URL its WebView
 * loaded.
 */
package com.torbenor.hsh.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.ServerFunction;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;

import host.AppTest;

public class ServiceActivityTest extends AppTest {

	@Test
	public void functionsPartnersAndBannersShowInOrderAndOpenTheirPages() {
		login("13800000001");
		ServiceActivity act = start(ServiceActivity.class);
		GridView functions = act.findViewById(R.id.gv_list);
		waitUntil(() -> functions.getCount() == 3);
		// getItemAtPosition gives the ServerFunction behind the cell, so the order is checked on
		// the data, not on the drawn view.
		assertEquals("财税服务", ((ServerFunction) functions.getItemAtPosition(0)).getFunctionName());
		functions.performItemClick(null, 0, 0);
		OneService service = start(OneService.class, started(OneService.class));
		// The loaded address is the function's page with from=app, the logged-in phone, ServerId 1
		// and a UserName that is empty in this test.
		assertEquals("http://app.server.example:9000/page/tax?from=app&UserPhone=13800000001&ServerId=1&UserName=",
				shadowOf((WebView) service.findViewById(R.id.wv_webview)).getLastLoadedUrl());

		// partners by showPosition: the first has no page and opens nothing
		GridView partners = act.findViewById(R.id.gv_listClient);
		waitUntil(() -> partners.getCount() == 2);
		partners.performItemClick(null, 0, 0);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		partners.performItemClick(null, 1, 0);
		// The partner's name is passed to NewsService as its title extra.
		assertEquals("示例会计师事务所", started(NewsService.class).getStringExtra("title"));

		ViewGroup dots = act.findViewById(R.id.viewGroup);
		ViewPager pager = act.findViewById(R.id.viewPager);
		// Two dots mean two banners, and the pager must also have a laid-out child before one can
		// be clicked.
		waitUntil(() -> dots.getChildCount() == 2 && pager.getChildCount() > 0);
		pager.getChildAt(0).performClick();
		Intent banner = started(NewsService.class);
		// Only the URL prefix is checked here; NewsService must then load exactly the url extra it
		// was given.
		assertTrue(banner.getStringExtra("url").startsWith("http://app.server.example:9000/page/banner"));
		NewsService page = start(NewsService.class, banner);
		assertEquals(banner.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.wv_webview)).getLastLoadedUrl());
	}

	@Test
	public void anIconThatDoesNotDecodeIsDownloadedAgainOnTheNextVisit() {
		login("13800000001");
		// Icons are kept as files named ServerFunction followed by the function id, and deleting
		// the first and third makes this visit download them.
		File icon = new File(CommonValues.productLocalPath + "/ServerFunction1");
		File last = new File(CommonValues.productLocalPath + "/ServerFunction3");
		icon.delete();
		last.delete();
		JsonObject function = row("serverFunctions", "id", 1);
		String picture = s(function, "iconUrl");
		// Function 1's icon address now points at a web page, and the real address is kept in
		// picture so it can be put back later.
		function.addProperty("iconUrl", "http://app.server.example:9000/page/icon1");
		// a page is no picture: it decodes to null, as on a device
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		start(ServiceActivity.class);
		// the icons are downloaded one after another, the first function's first
		waitUntil(() -> last.length() > 0);
		// With the real address back, the second visit must fetch function 1's icon again and
		// leave a non-empty file.
		function.addProperty("iconUrl", picture);
		start(ServiceActivity.class);
		waitUntil(() -> icon.length() > 0);
	}

	@Test
	public void aFirstStartOfflineShowsTheTabWithoutBanners() {
		login("13800000001");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection on its very first start.
		shadowOf(cm).setActiveNetworkInfo(null);
		ServiceActivity act = start(ServiceActivity.class);
		// Six seconds of main-looper time pass so that any delayed banner step would have run, and
		// still no dots exist.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertEquals(0, ((ViewGroup) act.findViewById(R.id.viewGroup)).getChildCount());
	}
}
