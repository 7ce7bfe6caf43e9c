/*
 * Covers the member's own card screen: editing it through the company form, reading back its QR
 * image, and exchanging cards through a scan result. The edit is followed through the company
 * screen back to the card screen, which stays alive underneath. The scan is faked by handing the
 * card screen an activity result built in the same text format the QR image decodes to.
 */
package com.torbenor.hsh.moreOper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torbenor.hsh.CaptureActivity;
import com.torbenor.hsh.R;
import com.torbenor.hsh.VerifyMemberCompanyInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Crypto;
import host.AppTest;

public class MoreBusinessCardActTest extends AppTest {

	private static MoreBusinessCardAct myCard() {
		// Waits for the company name, which shows the card's load from the server has reached the
		// screen.
		MoreBusinessCardAct card = start(MoreBusinessCardAct.class);
		waitUntil(() -> "示例投资有限公司".equals(text(card, R.id.tv_companyName)));
		return card;
	}

	@Test
	public void myCardIsEditedAndItsQrCarriesMyPhone() throws Exception {
		login("13800000001");
		MoreBusinessCardAct card = myCard();
		assertEquals("021-50000001", text(card, R.id.tv_companyTel));
		card.findViewById(R.id.iv_editBusCard).performClick();
		Intent edit = started(VerifyMemberCompanyInfoActivity.class);
		// The card screen opens the company form with fromPage 3.
		assertEquals(3, edit.getIntExtra("fromPage", 0));
		// Robolectric records started intents without running them, so the test starts the company
		// form itself with the recorded intent.
		VerifyMemberCompanyInfoActivity company = start(VerifyMemberCompanyInfoActivity.class, edit);
		EditText position = (EditText) company.findViewById(R.id.et_position);
		waitUntil(() -> "投资总监".equals(position.getText().toString()));
		position.setText("合伙人");
		tap(company, "提交审核");
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_ensure).performClick();
		// Once the submit is confirmed, the card screen below shows the new position, and the
		// users row holds it too.
		waitUntil(() -> "合伙人".equals(text(card, R.id.tv_position)));
		assertEquals("合伙人", s(row("users", "userPhone", "13800000001"), "position"));

		tap(card, "我的名片二维码");
		GeneralBusinessCardQRAct qr = start(GeneralBusinessCardQRAct.class, started(GeneralBusinessCardQRAct.class));
		// The QR is read back from the ImageView's bitmap. Its ARGB pixels go through ZXing's
		// luminance source and hybrid binarizer to the QR reader.
		Bitmap image = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_sweepIV)).getDrawable()).getBitmap();
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
		// Only the text before the first colon is encrypted. It is decrypted with Crypto.qrDecrypt
		// and compared whole.
		assertEquals("13800000001%00000001", Crypto.qrDecrypt(text.split(":")[0]));
	}

	@Test
	public void scanningACardQrExchangesTheCards() throws Exception {
		login("13800000001");
		MoreBusinessCardAct card = myCard();
		tap(card, "扫一扫交换名片");
		Intent scan = started(CaptureActivity.class);
		// The result copies the decoded format: an encrypted payload, a colon, then a plain line
		// of text.
		Intent result = new Intent().putExtra("RESULT", Crypto.qr("13800000033%00000033") + ":\n请使用“投资圈”App进行扫描");
		// receiveResult hands the result to the card screen as if the scan screen had returned it.
		shadowOf(card).receiveResult(scan, Activity.RESULT_OK, result);
		waitUntil(() -> "名片添加成功".equals(toast()));
		// The exchange touches two rows. The card with cardId 33 gets apro 1, and a new row, id 6,
		// holding the other member's phone starts at apro 0.
		assertEquals(1, row("businessCards", "cardId", 33).get("apro").getAsInt());
		assertEquals("13800000033", s(row("businessCards", "id", 6), "userPhone"));
		assertEquals(0, row("businessCards", "id", 6).get("apro").getAsInt());

		// Scanning the same code a second time is refused as a duplicate.
		shadowOf(card).receiveResult(scan, Activity.RESULT_OK, result);
		waitUntil(() -> "名片已经收藏过，请勿重复收藏".equals(toast()));
		shadowOf(card).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("RESULT", "http://example.com/"));
		// Text that is not a card code is refused at once, with no wait, and the progress bar
		// stays hidden.
		assertEquals("无效的二维码", toast());
		assertEquals(View.GONE, card.findViewById(R.id.pb_Progress).getVisibility());
	}
}
