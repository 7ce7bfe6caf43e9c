/*
 * Opens a single shop's screen from the list or by id and checks what the user can do there: see
 * its offers, call it, open its product page, claim discount codes up to a limit, collect it, book
 * an appointment, scan its QR code and pay. Each test logs in, opens the shop, waits on the
 * asynchronous loads with waitUntil, and follows dialogs and started activities through the
 * Robolectric shadows. The backend tables (shopEvidences, shopVisits, shopConsumptions) show what
 * the server recorded. List helpers come from HuiLifeJinCaiActTest, because this screen's list has
 * the same id.
 */
package com.torbenor.hsh.HuiLife;

import static com.torbenor.hsh.HuiLife.HuiLifeJinCaiActTest.count;
import static com.torbenor.hsh.HuiLife.HuiLifeJinCaiActTest.listView;
import static com.torbenor.hsh.HuiLife.HuiLifeJinCaiActTest.rows;
import static com.torbenor.hsh.HuiLife.HuiLifeJinCaiActTest.shopName;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torbenor.hsh.CaptureActivity;
import com.torbenor.hsh.R;
import com.torbenor.hsh.entity.RecordAptShopListInfo;
import com.torbenor.hsh.moreOper.PrivateInfoAct;
import com.torbenor.hsh.moreOper.mycollect.ShopCollectionAct;
import com.torbenor.hsh.moreOper.record.RecordAppointShopAct;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import backend.Crypto;
import host.AppTest;

public class OneShopJCHActTest extends AppTest {

	/** The shop as a collected shop or a push message opens it: by its id alone. */
	static OneShopJCHAct openShop(int shopId) {
		// FromPlace 1 and a shopId, with no shop object, so the screen must fetch the shop itself.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneShopJCHAct.class).putExtra("FromPlace", 1).putExtra("shopId", shopId);
		return start(OneShopJCHAct.class, intent);
	}


	static String text(Dialog dialog, int id) {
		// Reads a TextView inside a dialog, where an activity's findViewById would not reach.
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Waits for the dialog that follows the previous one. */
	static Dialog nextDialog(Dialog previous) {
		// Waits for a dialog other than previous; with null, the first dialog to appear is enough.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aShopFromTheListShowsItsOffersDialsAndOpensItsProducts() throws Exception {
		login("13800000001");
		HuiLifeJinCaiAct list = HuiLifeJinCaiActTest.openShops();
		waitUntil(() -> count(list) == 5);
		// Position 1 in the ListView is row 0 of the wrapped adapter, because the pull-to-refresh
		// header sits at position 0.
		listView(list).performItemClick(null, 1, 0);
		// The captured Intent is started again, so the shop arrives exactly as the list passed it.
		OneShopJCHAct act = start(OneShopJCHAct.class, started(OneShopJCHAct.class));
		assertEquals("江南小馆", text(act, R.id.tv_shopName));
		assertEquals("电话:021-58880001", text(act, R.id.tv_tel));
		// count works here because this screen's offer list has the listRecords id too.
		waitUntil(() -> count(act) == 2); // the expired offer is not shown

		act.findViewById(R.id.tv_tel).performClick();
		// Tapping the number starts a dial intent rather than a call, with the number as a tel
		// URI.
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-58880001", dial.getDataString());

		act.moreShopInfo(null);
		OneShopJCHProductIntroAct intro = start(OneShopJCHProductIntroAct.class, started(OneShopJCHProductIntroAct.class));
		assertEquals("http://app.server.example:9000/page/shop1", shadowOf((WebView) intro.findViewById(R.id.wv_webview)).getLastLoadedUrl());
	}

	@Test
	public void anUnknownShopIsReported() {
		login("13800000001");
		openShop(99);
		waitUntil(() -> "该商家不存在".equals(toast()));
	}

	@Test
	public void aShopWhosePictureCannotBeLoadedKeepsTheLayoutsPicture() {
		login("13800000001");
		row("shops", "id", 4).addProperty("picURL", "http://app.server.example:9/img/shop4.png"); // nothing listens there
		OneShopJCHAct act = openShop(4);
		// Kept before the load so the last assertion can check that the layout's drawable is never
		// replaced.
		Object layoutPicture = ((ImageView) act.findViewById(R.id.iv_shopPic)).getDrawable();
		waitUntil(() -> "湖畔酒店".equals(text(act, R.id.tv_shopName)));
		act.shopCollect(null); // the tasks run one after another: once collected, the picture task is done
		waitUntil(() -> "收藏成功".equals(toast()));
		assertEquals(layoutPicture, ((ImageView) act.findViewById(R.id.iv_shopPic)).getDrawable());
	}

	@Test
	public void discountCodesAreGivenUpToTheOffersLimit() {
		login("13800000001");
		OneShopJCHAct act = openShop(1);
		waitUntil(() -> count(act) == 2);
		// Taps the first offer three times, and each tap's dialog must differ from the one before.
		String[] titles = new String[3], codes = new String[3];
		Dialog dialog = null;
		for (int i = 0; i < 3; i++) {
			listView(act).performItemClick(null, 1, 0);
			dialog = nextDialog(dialog);
			titles[i] = text(dialog, R.id.tv_title);
			codes[i] = text(dialog, R.id.tv_newEvid);
		}
		List<JsonObject> claims = Backend.store.table("shopEvidences");
		// Only two claims are stored, so the third tap is refused by the limit.
		assertEquals(2, claims.size());
		String first = s(claims.get(0), "code"), second = s(claims.get(1), "code");
		assertArrayEquals(new String[] { "领取次数     1/2", "领取次数     2/2", "领取次数     2/2" }, titles);
		assertArrayEquals(new String[] { first, second, second }, codes); // past the limit (501) the last code is shown again
		// The previous code shows under the new one, here the first.
		assertEquals(first, text(dialog, R.id.tv_oldEvid));

		// Tapping the code copies it to the clipboard with a label in front.
		dialog.findViewById(R.id.tv_newEvid).performClick();
		ClipboardManager clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("优惠码:" + second, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void aCollectedShopIsCollectedOnceAndListedFirstInTheCollection() {
		login("13800000001");
		OneShopJCHAct act = openShop(4);
		act.shopCollect(null);
		waitUntil(() -> "收藏成功".equals(toast()));
		act.shopCollect(null);
		waitUntil(() -> "该条内容已经收藏过了".equals(toast()));
		ShopCollectionAct collection = start(ShopCollectionAct.class);
		// The collection lists four shops, and the one just collected comes first.
		waitUntil(() -> count(collection) == 4);
		assertEquals("湖畔酒店", shopName(collection, 0));
	}

	@Test
	public void anAppointmentNeedsANoteIsBookedOnceAndListedInTheRecords() {
		login("13800000001");
		OneShopJCHAct act = openShop(1);
		act.myAppointment(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ShadowLooper.idleMainLooper(); // laid out: the dialog takes most of the screen's width, not its text's
		assertTrue(dialog.getWindow().getDecorView().getWidth() >= 0.85 * act.getWindow().getDecorView().getWidth());
		assertEquals("13800000001", text(dialog, R.id.et_userPhone));
		// With the note empty, the check fails on the screen before any request, so the toast is
		// there at once.
		dialog.findViewById(R.id.bt_ensure).performClick();
		assertEquals("手机号以及备注不能为空", toast());
		// The same shop and note are booked twice: the first succeeds, the second is refused as a
		// duplicate.
		for (String answer : new String[] { "预约成功", "您已经预约过，请勿重复预约" }) {
			act.myAppointment(null);
			dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.et_comment)).setText("两位，晚上七点");
			dialog.findViewById(R.id.bt_ensure).performClick();
			waitUntil(() -> answer.equals(toast()));
		}
		RecordAppointShopAct records = start(RecordAppointShopAct.class);
		waitUntil(() -> count(records) == 2);
		RecordAptShopListInfo booked = (RecordAptShopListInfo) rows(records).getItem(0);
		assertEquals("江南小馆", booked.getShopName());
		assertEquals("两位，晚上七点", booked.getComment());
		// A new booking starts with approval state 0.
		assertEquals(0, booked.getApproState());
	}

	@Test
	public void scanningTheShopsOwnQrShowsMyMemberCard() throws Exception {
		login("13800000001");
		OneShopJCHAct act = openShop(1);
		act.findViewById(R.id.tv_scanLabel).performClick();
		Intent scan = started(CaptureActivity.class);
		// The scanned text is an encoded shop id, a colon and a name; shop 2's code is refused at
		// once on shop 1's screen.
		shadowOf(act).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("RESULT", Crypto.qr("2") + ":"));
		assertEquals("商家信息不符，请进入当前商家的页面进行扫描", toast());
		shadowOf(act).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("RESULT", Crypto.qr("1") + ":江南小馆"));
		ShowMyMemberCardAct card = start(ShowMyMemberCardAct.class, started(ShowMyMemberCardAct.class));
		assertEquals("No: 0000 0001", text(card, R.id.tv_memberId));
		assertEquals("黄金会员", text(card, R.id.tv_memberLevelContent));
		assertEquals("张*", text(card, R.id.tv_memberNameContent));
		assertEquals("138****0001", text(card, R.id.tv_memberPhoneContent));
		// A successful scan records one visit on the server.
		assertEquals(1, Backend.store.table("shopVisits").size());
	}

	@Test
	public void thePayQrCarriesTheMemberTheShopAndTheMoney() throws Exception {
		login("13800000001");
		OneShopJCHAct act = openShop(1);
		waitUntil(() -> "江南小馆".equals(text(act, R.id.tv_shopName)));
		act.findViewById(R.id.layout_payMoney).performClick();
		Dialog dialog = nextDialog(null);
		((EditText) dialog.findViewById(R.id.et_money)).setText("88.5");
		dialog.findViewById(R.id.bt_ensure).performClick();
		GeneralPayMoneyQRAct qr = start(GeneralPayMoneyQRAct.class, started(GeneralPayMoneyQRAct.class));

		Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_sweepIV)).getDrawable()).getBitmap();
		// Reads all 700 by 700 pixels, the size the decoder is given.
		int[] pixels = new int[700 * 700];
		bitmap.getPixels(pixels, 0, 700, 0, 0, 700, 700);
		// the code holds the time, so it differs each run: read as a pure code, which none fails to decode
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(700, 700, pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
		// Strips the trailing percent-separated number, the time, so only member, shop id, shop
		// address and the amount (with two decimals) are compared.
		assertEquals("13800000001%1%上海市浦东新区张杨路100号%88.50", Crypto.qrDecrypt(text).replaceAll("%\\d+$", ""));
	}

	@Test
	public void anUnverifiedMemberIsSentToVerifyBeforePaying() {
		login("13800000002");
		OneShopJCHAct act = openShop(1);
		act.findViewById(R.id.layout_payMoney).performClick();
		Dialog dialog = nextDialog(null);
		assertEquals("审核提示", text(dialog, R.id.tv_title));
		// Confirming the review prompt opens the personal info screen, and no consumption row is
		// stored for this member.
		dialog.findViewById(R.id.bt_ensure).performClick();
		started(PrivateInfoAct.class);
		assertNull(row("shopConsumptions", "userPhone", "13800000002"));
	}
}
