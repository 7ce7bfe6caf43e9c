/*
 * Covers the member verification chooser and its two forms, company card and personal info:
 * required fields, the confirm dialog, the values stored on the server, an unchanged form, a
 * region-only change and resubmitting a card that was already loaded. Other tests point the app
 * URL at an unreachable server or give the member an outdated token, and check that progress
 * dialogs close and the form can still be sent. Each form is started from the Intent the chooser
 * fired, then filled and submitted.
 */
package com.torbenor.hsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.torbenor.hsh.common.CommonValues;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppTest;

public class VerifyMemberSelectActivityTest extends AppTest {

	/** The chooser as the app opens it: from a 401/406 answer (fromPage 1) or a verify banner (fromPage 2). */
	private static VerifyMemberSelectActivity chooser(int fromPage) {
		// fromPage tells the chooser how it was opened; flag names the screen it came from.
		return start(VerifyMemberSelectActivity.class, new Intent(RuntimeEnvironment.getApplication(), VerifyMemberSelectActivity.class)
				.putExtra("fromPage", fromPage).putExtra("flag", "PrivateInfoAct"));
	}

	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void confirm() {
		// Presses ensure in the newest dialog, the confirmation each submit shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ensure).performClick();
	}

	@Test
	public void anUnverifiedMemberSubmitsHerCardThenHerPrivateInfo() {
		login("13800000002");
		tap(chooser(1), "填写名片公司信息");
		VerifyMemberCompanyInfoActivity company = start(VerifyMemberCompanyInfoActivity.class, started(VerifyMemberCompanyInfoActivity.class));
		EditText phone = (EditText) company.findViewById(R.id.et_contactNumber);
		// The contact number is filled in from the member's own phone once loading ends.
		waitUntil(() -> "13800000002".equals(phone.getText().toString()));
		type(company, R.id.et_userName, "李四");
		type(company, R.id.et_companyName, "示例资产管理公司");
		type(company, R.id.et_position, "分析师");
		type(company, R.id.et_companyTel, "021-60000002");
		type(company, R.id.et_companyAddress, "上海市黄浦区中山东一路2号");
		tap(company, "提交审核");
		// With the email still empty, the form refuses to submit.
		assertEquals("必填字段不能为空", toast());
		type(company, R.id.et_companyEmail, "lisi@am.example");
		tap(company, "提交审核");
		confirm();
		waitUntil(company::isFinishing);
		assertEquals("提交成功", toast());
		JsonObject user = row("users", "userPhone", "13800000002");
		assertEquals("示例资产管理公司", s(user, "companyName"));
		assertEquals("13800000002", s(user, "cardPhone"));
		// A submitted card sets approval state 1.
		assertEquals(1, user.get("approvalState").getAsInt());

		tap(chooser(2), "填写个人信息");
		VerifyMemberPrivateInfoActivity mine = start(VerifyMemberPrivateInfoActivity.class, started(VerifyMemberPrivateInfoActivity.class));
		type(mine, R.id.et_hobby, "围棋");
		type(mine, R.id.et_privateEmail, "lisi@example.com");
		tap(mine, "女士");
		tap(mine, "提交");
		confirm();
		waitUntil(mine::isFinishing);
		assertEquals("围棋", s(user, "hobby"));
		// Choosing the female option stores gender 1.
		assertEquals(1, user.get("gender").getAsInt());
	}

	@Test
	public void theLoadedRegionStaysAndChangingItAloneIsAChange() {
		login("13800000032");
		tap(chooser(1), "填写个人信息");
		VerifyMemberPrivateInfoActivity mine = start(VerifyMemberPrivateInfoActivity.class, started(VerifyMemberPrivateInfoActivity.class));
		Spinner region = (Spinner) mine.findViewById(R.id.sp_selectRegion);
		// Waits until the loading dialog closes and the saved country, at position 3, is selected.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && ((Spinner) mine.findViewById(R.id.sp_selectCountry)).getSelectedItemPosition() == 3);
		waitUntil(() -> "大阪".equals(region.getSelectedItem()));
		tap(mine, "提交");
		// With the loaded values unchanged, submitting is refused.
		assertEquals("未做任何修改", toast());

		// Changing only the region counts as a change, and its position, 2, is what gets stored.
		region.setSelection(2);
		waitUntil(() -> "其他".equals(region.getSelectedItem()));
		tap(mine, "提交");
		confirm();
		waitUntil(mine::isFinishing);
		assertTrue(row("users", "userPhone", "13800000032").get("region").getAsInt() == 2);
	}

	@Test
	public void aCardLoadedEarlierDoesNotBlockSubmittingTheSameCardFromTheBanner() {
		login("13800000001");
		tap(chooser(1), "填写名片公司信息");
		VerifyMemberCompanyInfoActivity company = start(VerifyMemberCompanyInfoActivity.class, started(VerifyMemberCompanyInfoActivity.class));
		// Waits until the card has loaded, then leaves without submitting.
		waitUntil(() -> "投资总监".equals(text(company, R.id.et_position)));
		company.returnBack(null);
		tap(chooser(2), "填写名片公司信息");
		VerifyMemberCompanyInfoActivity again = start(VerifyMemberCompanyInfoActivity.class, started(VerifyMemberCompanyInfoActivity.class));
		type(again, R.id.et_userName, "张三");
		type(again, R.id.et_contactNumber, "13800000001");
		type(again, R.id.et_companyName, "示例投资有限公司");
		type(again, R.id.et_companyEmail, "zhangsan@fund.example");
		type(again, R.id.et_position, "投资总监");
		type(again, R.id.et_companyTel, "021-50000001");
		type(again, R.id.et_companyAddress, "上海市浦东新区世纪大道1号");
		// Submitting values equal to the card loaded earlier still goes through.
		tap(again, "提交审核");
		confirm();
		waitUntil(again::isFinishing);
		assertEquals("提交成功", toast());
	}

	@Test
	public void aNetworkFailureClosesTheCardPagesProgressDialogs() {
		login("13800000002");
		// Points the app at an unreachable server for both the load and the submit.
		CommonValues.AppUrl = "http://app.server.example:9/";
		tap(chooser(1), "填写名片公司信息");
		VerifyMemberCompanyInfoActivity company = start(VerifyMemberCompanyInfoActivity.class, started(VerifyMemberCompanyInfoActivity.class));
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络连接失败", toast());
		// Resetting toasts makes sure the next check sees the submit's failure, not the load's.
		ShadowToast.reset();
		type(company, R.id.et_userName, "李四");
		type(company, R.id.et_contactNumber, "13800000002");
		type(company, R.id.et_companyName, "示例资产管理公司");
		type(company, R.id.et_companyEmail, "lisi@am.example");
		type(company, R.id.et_position, "分析师");
		type(company, R.id.et_companyTel, "021-60000002");
		type(company, R.id.et_companyAddress, "上海市黄浦区中山东一路2号");
		tap(company, "提交审核");
		confirm();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络连接失败", toast());
	}

	@Test
	public void aFetchRefusedForAnOldTokenLeavesTheFormToSubmit() {
		login("13800000002");
		// Changing the server's token refuses the screen's fetch, which sends the member to log in
		// and closes the progress dialog.
		row("users", "userPhone", "13800000002").addProperty("token", "token-on-another-phone");
		tap(chooser(1), "填写个人信息");
		VerifyMemberPrivateInfoActivity mine = start(VerifyMemberPrivateInfoActivity.class, started(VerifyMemberPrivateInfoActivity.class));
		started(UserLoginAct.class);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		login("13800000002");
		type(mine, R.id.et_hobby, "围棋");
		tap(mine, "提交");
		confirm();
		waitUntil(mine::isFinishing);
		assertEquals("围棋", s(row("users", "userPhone", "13800000002"), "hobby"));
		// When the form never loaded, the birthday is stored as an all-zero date.
		assertEquals("0000-00-00", s(row("users", "userPhone", "13800000002"), "birthday"));
	}

	@Test
	public void aNetworkFailureClosesThePrivateInfoProgressDialogs() {
		login("13800000002");
		// As with the card page, the load and the submit each fail, and each closes its progress
		// dialog with a toast.
		CommonValues.AppUrl = "http://app.server.example:9/";
		tap(chooser(1), "填写个人信息");
		VerifyMemberPrivateInfoActivity mine = start(VerifyMemberPrivateInfoActivity.class, started(VerifyMemberPrivateInfoActivity.class));
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络连接失败", toast());
		ShadowToast.reset();
		type(mine, R.id.et_hobby, "围棋");
		tap(mine, "提交");
		confirm();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络连接失败", toast());
	}
}
