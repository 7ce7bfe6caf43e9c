/*
 * Opens the More tab inside the tab host, then checks that each of the nine grid items opens its
 * screen and that the red dots on items and on the tab follow the user's redPoints row in the
 * backend. openMoreTab fills the tabs and grid fields, which dot, tabDot and click then read, so
 * it must run first in each test.
 */
package com.torbenor.hsh.moreOper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.torbenor.hsh.MenuTabFramworkAct;
import com.torbenor.hsh.R;
import com.torbenor.hsh.VerifyMemberSelectActivity;
import com.torbenor.hsh.HuiLife.HuiLifeJinCaiAct;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.moreOper.chat.ChatActivity;
import com.torbenor.hsh.moreOper.record.RecordPushMessageActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import host.AppTest;

public class MoreOperateGridViewActTest extends AppTest {
	private MenuTabFramworkAct tabs;
	private GridView grid;

	/** The More tab as the tab host shows it. */
	private MoreOperateGridViewAct openMoreTab() {
		// toPageNum 3 asks the tab host to open on the More tab.
		tabs = start(MenuTabFramworkAct.class, new Intent(RuntimeEnvironment.getApplication(), MenuTabFramworkAct.class).putExtra("toPageNum", 3));
		// The More screen is the tab host's child, so it is looked up in CommonValues.mapActivity
		// under its class name instead of being started by the test.
		MoreOperateGridViewAct more = (MoreOperateGridViewAct) CommonValues.mapActivity.get("MoreOperateGridViewAct");
		grid = (GridView) more.findViewById(R.id.gv_list);
		return more;
	}

	private boolean dot(int item) {
		// Reads the item's red_ponit view, which only laid-out grid children have, hence the waits
		// on the child count.
		return grid.getChildAt(item).findViewById(R.id.red_ponit).getVisibility() == View.VISIBLE;
	}

	private boolean tabDot() {
		return tabs.findViewById(R.id.red_ponit).getVisibility() == View.VISIBLE;
	}

	private void click(int item) {
		// Passes the item index as both position and id.
		grid.performItemClick(grid.getChildAt(item), item, item);
	}

	@Test
	public void eachItemOpensItsScreenAndTheRedDotsFollowTheServer() {
		login("13800000001");
		MoreOperateGridViewAct more = openMoreTab();
		// Nine items are laid out. The server's red points light items 4 and 5 and the tab's own
		// dot.
		waitUntil(() -> grid.getChildCount() == 9 && dot(4) && dot(5) && tabDot());
		assertFalse(dot(1));
		waitUntil(() -> "张三".equals(((TextView) more.findViewById(R.id.tv_userInfoLabel)).getText().toString()));
		assertEquals("黄金会员", ((TextView) more.findViewById(R.id.tv_memberLevel)).getText().toString());

		click(1); // 私募: the password dialog; no dot of its own to clear
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		// The tab dot stays because items 4 and 5 still have theirs.
		assertTrue(tabDot());
		click(4);
		started(RecordPushMessageActivity.class);
		// Opening item 4 clears its dot and sets messagePt to 0 in the user's redPoints row.
		waitUntil(() -> !dot(4) && row("redPoints", "userPhone", "13800000001").get("messagePt").getAsInt() == 0);
		click(5);
		started(ChatActivity.class);
		// The tab dot clears only after item 5's feedBack point goes too.
		waitUntil(() -> !dot(5) && !tabDot());
		assertEquals(0, row("redPoints", "userPhone", "13800000001").get("feedBack").getAsInt());

		click(0);
		started(MoreBusinessCardAct.class);
		click(2);
		started(MoreMyRecordAct.class);
		click(3);
		started(MoreMyCollectAct.class);
		click(6);
		// Item 6 starts an activity in another app's package rather than one of this app's
		// screens.
		assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
		click(7);
		started(HuiLifeJinCaiAct.class);
		click(8);
		// The last item only shows a toast, read at once with no wait.
		assertEquals("更多功能,敬请期待", toast());
	}

	@Test
	public void anUnverifiedMembersCardItemLeadsToVerification() {
		// This member has not uploaded a card, so item 0 leads to verification instead of the card
		// screen.
		login("13800000002");
		openMoreTab();
		waitUntil(() -> grid.getChildCount() == 9);
		click(0);
		waitUntil(() -> "请先上传名片完善公司信息".equals(toast()));
		// The verification screen is opened with fromPage 1.
		assertEquals(1, started(VerifyMemberSelectActivity.class).getIntExtra("fromPage", 0));
	}
}
