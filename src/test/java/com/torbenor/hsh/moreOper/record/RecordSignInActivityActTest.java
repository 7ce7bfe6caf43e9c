package com.torbenor.hsh.moreOper.record;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;

import org.junit.Test;

import host.AppTest;

public class RecordSignInActivityActTest extends AppTest {

	@Test
	public void mySignInsAreListedAndNoneShowTheEmptyHint() {
		login("13800000001");
		RecordSignInActivityAct act = start(RecordSignInActivityAct.class);
		PullToRefreshListView list = (PullToRefreshListView) act.findViewById(R.id.listRecords);
		waitUntil(() -> list.getRefreshableView().getAdapter().getCount() == 3);
		View row = list.getRefreshableView().getAdapter().getView(1, null, list.getRefreshableView());
		assertEquals("春季理财讲座", ((TextView) row.findViewById(R.id.tv_activityTitle)).getText().toString());
		assertEquals("已签到", ((TextView) row.findViewById(R.id.tv_signState)).getText().toString());

		login("13800000002");
		RecordSignInActivityAct none = start(RecordSignInActivityAct.class);
		waitUntil(() -> none.findViewById(R.id.rl_visibility1).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, none.findViewById(R.id.rl_visibility).getVisibility());
	}
}
