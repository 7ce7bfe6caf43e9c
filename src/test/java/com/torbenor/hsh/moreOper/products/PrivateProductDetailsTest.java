/*
 * Exercises the private-fund detail screen, opened with a MySimuProduct extra: the subscribe and
 * redeem dialogs each post an application row that the test reads back from the backend store, and
 * a redemption above the held share count is refused with a toast before a valid one goes through.
 * The other two tests cover a subscription with the fund-company table emptied and one with AppUrl
 * changed before the screen opens, each ending in its own error toast.
 */
package com.torbenor.hsh.moreOper.products;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.CommonValues;
import com.torbenor.hsh.entity.MySimuProduct;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import host.AppTest;

public class PrivateProductDetailsTest extends AppTest {

	/**
	 * Taps the text button named by button, fills the dialog's field input with value and
	 * confirms; the dialog is returned so callers can read its other views or submit it again.
	 */
	private static Dialog apply(View root, String button, int input, String value) {
		tap(root, button);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(input)).setText(value);
		dialog.findViewById(R.id.bt_ensure).performClick();
		return dialog;
	}

	@Test
	public void subscribesAndRedeemsAtTheFundsCompany() {
		login("13800000001");
		MySimuProduct fund = new MySimuProduct();
		fund.setProId("SM001");
		fund.setProName("示例稳健成长一号私募证券投资基金");
		fund.setTotalPart("100000");
		fund.setLastCValue(1.1124);
		PrivateProductDetails act = start(PrivateProductDetails.class,
				new Intent(RuntimeEnvironment.getApplication(), PrivateProductDetails.class).putExtra("mySimuProduct", fund));
		View root = act.getWindow().getDecorView();
		// A filled tv_reportDate shows the detail request has answered; the dialogs are opened
		// only after that.
		waitUntil(() -> !((TextView) act.findViewById(R.id.tv_reportDate)).getText().toString().isEmpty());

		Dialog subscribe = apply(root, "申购", R.id.et_subscribe_money, "10000");
		assertEquals("(元)", ((TextView) subscribe.findViewById(R.id.tv_proCurrency)).getText().toString());
		waitUntil(() -> ShadowToast.showedToast("申购成功"));
		// applyType 1 picks the subscription row; the redemption below is stored in the same table
		// with applyType 3.
		JsonObject applied = row("redeemApplies", "applyType", 1);
		assertEquals(10000, applied.get("amt").getAsDouble(), 0);
		assertEquals(1, applied.get("companyId").getAsInt());

		// 100001 is one share above the 100000 set on the fund, so the toast refuses it and the
		// same dialog is then given 500.
		Dialog redeem = apply(root, "赎回", R.id.et_share, "100001");
		assertEquals("当前份额:100000 份", ((TextView) redeem.findViewById(R.id.tv_share)).getText().toString());
		assertEquals("请不要超过最大份额", toast());
		((EditText) redeem.findViewById(R.id.et_share)).setText("500");
		redeem.findViewById(R.id.bt_ensure).performClick();
		waitUntil(() -> ShadowToast.showedToast("赎回成功"));
		assertEquals(500, row("redeemApplies", "applyType", 3).get("cnt").getAsDouble(), 0);
	}

	/**
	 * Opens the detail screen with a fund carrying only an id and a name, with no share count or
	 * value, and returns its root view for tap and text lookups.
	 */
	private static View fundOpened() {
		MySimuProduct fund = new MySimuProduct();
		fund.setProId("SM001");
		fund.setProName("示例稳健成长一号私募证券投资基金");
		return start(PrivateProductDetails.class,
				new Intent(RuntimeEnvironment.getApplication(), PrivateProductDetails.class).putExtra("mySimuProduct", fund))
				.getWindow().getDecorView();
	}

	@Test
	public void aSubscriptionWithNoCompanyToTakeItSaysSo() {
		login("13800000001");
		// Emptying simuCompanies leaves the subscription with no company to go to.
		Backend.store.table("simuCompanies").clear();
		View root = fundOpened();
		waitUntil(() -> !text(root, R.id.tv_reportDate).isEmpty());
		apply(root, "申购", R.id.et_subscribe_money, "10000");
		waitUntil(() -> "数据解析错误".equals(toast()));
	}

	@Test
	public void offTheNetworkASubscriptionOpensWithoutTheDetailAndSaysItFailed() {
		login("13800000001");
		// AppUrl is changed before the screen opens, so the detail request fails as well; unlike
		// the other tests, nothing waits for tv_reportDate here.
		CommonValues.AppUrl = "http://app.server.example:9/";
		View root = fundOpened();
		apply(root, "申购", R.id.et_subscribe_money, "10000");
		waitUntil(() -> "网络连接失败".equals(toast()));
	}
}
