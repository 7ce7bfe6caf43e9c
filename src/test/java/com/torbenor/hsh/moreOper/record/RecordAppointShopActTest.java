package com.torbenor.hsh.moreOper.record;

import static com.torbenor.hsh.HuiLife.HuiLifeJinCaiActTest.count;
import static com.torbenor.hsh.HuiLife.HuiLifeJinCaiActTest.listView;
import static com.torbenor.hsh.HuiLife.HuiLifeJinCaiActTest.rows;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.torbenor.hsh.R;
import com.torbenor.hsh.moreOper.MoreMyRecordAct;

import org.junit.Test;

import host.AppTest;

public class RecordAppointShopActTest extends AppTest {

	@Test
	public void theRecordMenuOpensMyShopAppointments() {
		login("13800000001");
		start(MoreMyRecordAct.class).findViewById(R.id.layout_shopAptRecord).performClick();
		RecordAppointShopAct act = start(RecordAppointShopAct.class, started(RecordAppointShopAct.class));
		waitUntil(() -> count(act) == 1);
		View row = rows(act).getView(0, null, listView(act));
		String shown = "";
		for (int id : new int[] { R.id.tv_shopName, R.id.tv_comment, R.id.tv_connectWay, R.id.tv_aptTime, R.id.tv_approState }) {
			shown += ((TextView) row.findViewById(id)).getText() + "|";
		}
		assertEquals("星光影院|备注:周六晚场两位|联系方式:13800000001|预约时间:2016-03-05 10:00:00|状态:审核已通过|", shown);
	}

	@Test
	public void noAppointmentsShowTheEmptyNote() {
		login("13800000002");
		RecordAppointShopAct act = start(RecordAppointShopAct.class);
		waitUntil(() -> act.findViewById(R.id.rl_visibility1).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, act.findViewById(R.id.rl_visibility).getVisibility());
	}
}
