/*
 * Checks that approving a pending card from the long-press dialog removes it from the pending
 * list, sets apro to 1 on its row in the store, and makes it the second card on the collected
 * list. Reuses the list helpers of CollectBusinessCardsActTest.
 */
package com.torbenor.hsh.moreOper;

import static com.torbenor.hsh.moreOper.CollectBusinessCardsActTest.cards;
import static com.torbenor.hsh.moreOper.CollectBusinessCardsActTest.list;
import static com.torbenor.hsh.moreOper.CollectBusinessCardsActTest.longPressFirstCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.torbenor.hsh.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppTest;

public class CollectBusinessCardsWaitForAproActTest extends AppTest {

	@Test
	public void aPendingCardIsApprovedAndJoinsMyCards() {
		login("13800000001");
		CollectBusinessCardsWaitForAproAct waiting = start(CollectBusinessCardsWaitForAproAct.class);
		ListView list = list(waiting);
		// A child count above 1 waits for the first card row after the pull header.
		waitUntil(() -> cards(list) == 1 && list.getChildCount() > 1);
		assertEquals("赵六", ((TextView) list.getChildAt(1).findViewById(R.id.tv_userName)).getText().toString());

		longPressFirstCard(list);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_passApro).performClick();
		waitUntil(() -> cards(list) == 0 && "没有更多信息了".equals(toast()));
		assertTrue(ShadowToast.showedToast("已通过该名片"));
		// The store's row for the approved card, id 4, now has apro set to 1.
		assertEquals(1, row("businessCards", "id", 4).get("apro").getAsInt());

		CollectBusinessCardsAct collected = start(CollectBusinessCardsAct.class);
		waitUntil(() -> cards(list(collected)) == 2);
		// With nothing left pending, the button's text no longer carries the count it showed
		// before.
		assertEquals("待通过", text(collected, R.id.bt_waitForApro));
	}
}
