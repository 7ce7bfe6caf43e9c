/*
 * Drives entry to the private-fund list from the More grid, where a password dialog guards the way
 * in. A member already linked to funds goes straight to the list and on to a fund's detail with
 * its chart and report link, while a new member must first pass an identity dialog that also
 * requires the service clause to be ticked. Each hand-over goes through the intent the previous
 * screen started, which the test replays with start so the next screen sees the same extras.
 */
package com.torbenor.hsh.moreOper.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbenor.hsh.R;
import com.torbenor.hsh.entity.MySimuProduct;
import com.torbenor.hsh.moreOper.MoreOperateGridViewAct;
import com.torbenor.hsh.moreOper.ServeClauseActivity;

import java.util.ArrayList;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppTest;

/** The private funds, entered from the More grid's item 私募. */
public class PrivateProductTest extends AppTest {


	/** Item 私募 and the login password; the dialog that follows (if any). */
	private static Dialog enterWith(MoreOperateGridViewAct grid, String password) {
		((GridView) grid.findViewById(R.id.gv_list)).performItemClick(null, 1, 1);
		// The password dialog is the latest one after the grid click; returning it lets callers
		// wait for a different dialog to replace it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_password)).setText(password);
		dialog.findViewById(R.id.bt_ensure).performClick();
		return dialog;
	}

	@Test
	public void aLinkedMemberSeesHisFundsAndTheirNetValues() {
		login("13800000001");
		MoreOperateGridViewAct grid = start(MoreOperateGridViewAct.class);
		enterWith(grid, "12345");
		// The format toast is checked without waiting: a five-digit password is turned down at
		// once.
		assertEquals("请输入正确格式的密码", toast());
		enterWith(grid, "123456");

		// The list screen is built from the intent the grid started after the six-digit password.
		PrivateProduct list = start(PrivateProduct.class, started(PrivateProduct.class));
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listRecords)).getRefreshableView();
		// Position 1 skips the list's header row; getView renders the first fund so its fields can
		// be read.
		View row = rows.getAdapter().getView(1, null, rows);
		// The list row breaks the name over two lines, while the detail title below shows it
		// whole.
		assertEquals("示例稳健成长一号私募\n证券投资基金", text(row, R.id.tv_proName));
		assertEquals("100000份", text(row, R.id.tv_totalPart));
		assertEquals("1.1124", text(row, R.id.tv_lastCValue));
		assertEquals("2016-03-18", text(row, R.id.tv_lastCDate));
		rows.performItemClick(row, 1, 0);

		PrivateProductDetails details = start(PrivateProductDetails.class, started(PrivateProductDetails.class));
		View root = details.getWindow().getDecorView();
		// Waiting for tv_nextOpenDate lets the detail answer arrive before its fields and the
		// chart are read.
		waitUntil(() -> !text(root, R.id.tv_nextOpenDate).isEmpty());
		assertEquals("2016-04-01", text(root, R.id.tv_nextOpenDate));
		assertEquals("2016年2月运作报告", text(root, R.id.tv_repTitle));
		assertEquals("示例稳健成长一号私募证券投资基金", text(root, R.id.tv_title));
		// The chart view sits as the first child of rl_view.
		assertTrue(((RelativeLayout) details.findViewById(R.id.rl_view)).getChildAt(0) instanceof GraphicalView);
		tap(root, "查看报告");
		Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The report link is built from the fund id SM001 and the report's month, the same month
		// as the title above.
		assertEquals("http://app.server.example:9000/page/report-SM001-201602.pdf", report.getDataString());
	}

	@Test
	public void aNewMemberProvesWhoHeIsOnce() {
		login("13800000002");
		MoreOperateGridViewAct grid = start(MoreOperateGridViewAct.class);
		Dialog password = enterWith(grid, "123456");
		// The identity dialog opens only after the password answer arrives, so the wait is for any
		// dialog other than the password one.
		waitUntil(() -> ShadowDialog.getLatestDialog() != password);
		// Ticking the clause and then backing out leaves the member unlinked, so the second entry
		// brings up the identity dialog again.
		ShadowDialog.getLatestDialog().findViewById(R.id.ck_clause).performClick();
		ShadowDialog.getLatestDialog().onBackPressed();
		Dialog again = enterWith(grid, "123456");
		waitUntil(() -> ShadowDialog.getLatestDialog() != again);
		Dialog check = ShadowDialog.getLatestDialog();
		((EditText) check.findViewById(R.id.et_CardId)).setText("310101198502020022");
		((EditText) check.findViewById(R.id.et_BCLastFourNum)).setText("1234");
		check.findViewById(R.id.bt_ensure).performClick();
		// This new dialog starts with the clause unticked, so confirming with card id and card
		// digits only shows the toast.
		assertEquals("请勾选私募服务条款", toast());

		// The clause link starts ServeClauseActivity, whose title is awaited before going on.
		check.findViewById(R.id.clause).performClick();
		ServeClauseActivity clause = start(ServeClauseActivity.class, started(ServeClauseActivity.class));
		waitUntil(() -> "私募服务条款".equals(text(clause.getWindow().getDecorView(), R.id.title)));

		check.findViewById(R.id.ck_clause).performClick();
		check.findViewById(R.id.bt_ensure).performClick();
		// Once verified, the list screen receives the member's funds as a parcelable extra, with
		// SM003 first.
		ArrayList<MySimuProduct> funds = started(PrivateProduct.class).getParcelableArrayListExtra("mySimuProduct");
		assertEquals("SM003", funds.get(0).getProId());
		// The backend now has this member linked as simuClients row 2.
		assertEquals("13800000002", s(row("simuClients", "id", 2), "userPhone"));

		// A second entry skips the identity dialog and starts the list straight away.
		enterWith(grid, "123456");
		started(PrivateProduct.class);
	}

	@Test
	public void aWrongPasswordOpensNothing() {
		login("13800000001");
		// Seven digits pass the format check but are not the login password, so the answer is the
		// error toast and no screen starts.
		enterWith(start(MoreOperateGridViewAct.class), "1234567");
		waitUntil(() -> ShadowToast.showedToast("密码错误，请重新输入"));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
