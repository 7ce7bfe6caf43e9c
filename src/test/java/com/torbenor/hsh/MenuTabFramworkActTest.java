/*
 * Checks the main tab host: all five tabs are created at start, only the first is shown, and each
 * bar cell switches to its tab. The tap helper pairs each bar cell's normal and highlighted views
 * with a tab tag and the activity class that tab must hold.
 */
package com.torbenor.hsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torbenor.hsh.industry.IndustryNewsActivity;
import com.torbenor.hsh.livelihood.LivelihoodAct;
import com.torbenor.hsh.moreOper.MoreOperateGridViewAct;
import com.torbenor.hsh.product.ProductTabAct;
import com.torbenor.hsh.service.ServiceActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import host.AppTest;

public class MenuTabFramworkActTest extends AppTest {

	/** Taps the bar's cell, checks its highlight and that its tab is the one shown. */
	private static void tap(MenuTabFramworkAct host, int normal, int highlight, String tab, Class<? extends Activity> screen) {
		// Clicking the normal view must hide it and show its highlighted twin, and make the tag's
		// activity window visible.
		host.findViewById(normal).performClick();
		assertEquals(View.VISIBLE, host.findViewById(highlight).getVisibility());
		assertEquals(View.GONE, host.findViewById(normal).getVisibility());
		Activity shown = host.getLocalActivityManager().getActivity(tab);
		assertTrue(screen.isInstance(shown));
		assertEquals(View.VISIBLE, shown.getWindow().getDecorView().getVisibility());
	}

	@Test
	public void allFiveTabsOpenAtStartAndTheBarSwitchesBetweenThem() {
		login("13800000001");
		// toPageNum 0 opens the news tab first.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuTabFramworkAct.class).putExtra("toPageNum", 0);
		MenuTabFramworkAct host = start(MenuTabFramworkAct.class, intent);
		LocalActivityManager tabs = host.getLocalActivityManager();
		assertTrue(tabs.getCurrentActivity() instanceof IndustryNewsActivity);
		// The four other tabs already exist but their windows are GONE.
		for (String tab : new String[] { "policyActivity", "serviceActivity", "MoreOperateGridViewAct", "Livelihood" }) {
			assertEquals(View.GONE, tabs.getActivity(tab).getWindow().getDecorView().getVisibility());
		}
		assertEquals(View.VISIBLE, host.findViewById(R.id.policy_logo_02).getVisibility());
		// the shown tab has its first page from the server
		TextView firstCategory = (TextView) tabs.getCurrentActivity().findViewById(R.id.text1);
		// Waits for the news tab's first category, which comes from the server.
		waitUntil(() -> "行业新闻".equals(firstCategory.getText().toString()));

		// Cell ids and tab tags don't share names: mid_logo opens policyActivity,
		// industry_news_logo opens Livelihood and policy_logo opens industryActivity.
		tap(host, R.id.mid_logo_normal, R.id.mid_logo_light1, "policyActivity", ProductTabAct.class);
		tap(host, R.id.service_01, R.id.service_02, "serviceActivity", ServiceActivity.class);
		tap(host, R.id.more_logo_01, R.id.more_logo_02, "MoreOperateGridViewAct", MoreOperateGridViewAct.class);
		tap(host, R.id.industry_news_logo_01, R.id.industry_news_logo_02, "Livelihood", LivelihoodAct.class);
		tap(host, R.id.policy_logo_01, R.id.policy_logo_02, "industryActivity", IndustryNewsActivity.class);
	}
}
