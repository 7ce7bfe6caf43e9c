/*
 * Covers the list of collected activities (collectType 3): opening one, removing it, and the
 * shared failed-load check from NewsCollectionActTest, run against this screen.
 */
package com.torbenor.hsh.moreOper.mycollect;

import static com.torbenor.hsh.moreOper.mycollect.NewsCollectionActTest.aFailedLoadEndsAndItsPageIsAskedForAgainOn;
import static com.torbenor.hsh.moreOper.mycollect.NewsCollectionActTest.collectedElevenTimes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.livelihood.OneLivelihoodAct;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.CommonApi;
import host.AppTest;

public class LivelihoodCollectionActTest extends AppTest {

	@Test
	public void collectedActivitiesAreListedOpenedAndRemoved() {
		login("13800000001");
		LivelihoodCollectionAct act = start(LivelihoodCollectionAct.class);
		ListView list = ((PullToRefreshListView) act.findViewById(R.id.listRecords)).getRefreshableView();
		waitUntil(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 1, 0);
		// Clicking position 1 opens the activity with id 4.
		assertEquals(4, started(OneLivelihoodAct.class).getIntExtra("ActivityId", 0));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ensure).performClick();
		waitUntil(() -> "取消成功".equals(toast()));
		// Removing the only collected activity shows the empty-list hint.
		assertEquals(View.VISIBLE, act.findViewById(R.id.rl_visibility1).getVisibility());
		// The member's collection row for activity 4 is gone from the store.
		assertNull(CommonApi.collected("13800000001", 3, 4));
	}

	@Test
	public void aFailedLoadEndsAndItsPageIsAskedForAgain() {
		login("13800000001");
		Backend.store.table("collections").remove(CommonApi.collected("13800000001", 3, 4)); // the one the member has
		// With the member's own row removed, the eleven added rows make exactly two pages, of 10
		// and 1.
		collectedElevenTimes("13800000001", 3, 4);
		aFailedLoadEndsAndItsPageIsAskedForAgainOn(start(LivelihoodCollectionAct.class), "13800000001");
	}
}
