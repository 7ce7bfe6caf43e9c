/*
 * Follows the launch screen's choices: the first start with its guide, a saved login, a cleanCache
 * bump that wipes the token, server maintenance, a config that won't decrypt and a newer version.
 * Server answers are set through Backend.settings before each start, and the stored preferences
 * are read back.
 */
package com.torbenor.hsh;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import host.AppTest;

public class LaunchActTest extends AppTest {

	private static SharedPreferences prefs() {
		// Mode 0 is private mode; the app keeps its codes and token in this file.
		return RuntimeEnvironment.getApplication().getSharedPreferences("HuiShengHuo", 0);
	}

	@Test
	public void aFirstStartShowsTheGuideAndAnUpgradedOneOpensTheTabs() {
		start(LaunchAct.class);
		Whatsnew guide = start(Whatsnew.class, started(Whatsnew.class));
		// The first start stores both codes as 1, so the next start neither shows the guide nor
		// clears the cache.
		assertEquals(1, prefs().getInt("WhatsnewCode", 0));
		assertEquals(1, prefs().getInt("CleanCacheCode", 0));
		guide.startbutton(null);
		started(UserLoginAct.class);

		login("13800000001");
		// With a token saved, the launch screen goes to the tabs instead.
		start(LaunchAct.class);
		started(MenuTabFramworkAct.class);
	}

	@Test
	public void aBumpedCleanCacheWipesTheLoginAndAsksForIt() {
		login("13800000001");
		// The stored code 1 is below the server's 2, so the cache is cleared: the token becomes
		// empty and the code is raised to 2.
		prefs().edit().putInt("CleanCacheCode", 1).commit();
		Backend.settings.setProperty("cleanCache", "2");
		start(LaunchAct.class);
		started(UserLoginAct.class);
		assertEquals("", prefs().getString("Token", null));
		assertEquals(2, prefs().getInt("CleanCacheCode", 0));
	}

	@Test
	public void aServerInMaintenanceKeepsTheSplash() {
		Backend.settings.setProperty("serverMaintain", "1");
		start(LaunchAct.class);
		waitUntil(() -> "对不起，服务器正在维护中，请稍后操作".equals(toast()));
	}

	@Test
	public void aConfigThatDoesNotDecryptOpensTheTabsAsAFailedFetchDoes() {
		// A config encrypted with another key is handled as if the fetch had failed, and the app
		// goes on to the tabs.
		Backend.settings.setProperty("configKey", "another key");
		start(LaunchAct.class);
		started(MenuTabFramworkAct.class);
	}

	@Test
	public void aNewerVersionOffersTheUpdate() {
		Backend.settings.setProperty("VersionCode", "2");
		start(LaunchAct.class);
		// A server version above the app's own brings up the update dialog.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
	}
}
