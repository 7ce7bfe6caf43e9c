/*
 * Covers the member's private info screen: its loaded fields and member QR, the path to changing
 * the info, a session the server no longer accepts, log-out, and leaving the screen while its
 * query is still pending. The last test uses slowNetwork and afterTheLoads to hold the info
 * request back until the screen is gone, then lets the answer arrive.
 */
package com.torbenor.hsh.moreOper;

import static com.torbenor.hsh.moreOper.CollectBusinessCardsActTest.afterTheLoads;
import static com.torbenor.hsh.moreOper.CollectBusinessCardsActTest.slowNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torbenor.hsh.R;
import com.torbenor.hsh.UserLoginAct;
import com.torbenor.hsh.VerifyMemberCompanyInfoActivity;
import com.torbenor.hsh.VerifyMemberPrivateInfoActivity;
import com.torbenor.hsh.common.AES;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import host.AppTest;

public class PrivateInfoActTest extends AppTest {


	private static PrivateInfoAct loaded() {
		PrivateInfoAct act = start(PrivateInfoAct.class);
		// The member number field fills only when the server's answer has reached the screen.
		waitUntil(() -> !text(act, R.id.tv_memberInfoContent).isEmpty());
		return act;
	}

	@Test
	public void showsTheInfoWithTheMemberQrAndOpensItsChange() throws Exception {
		login("13800000001");
		PrivateInfoAct act = loaded();
		assertEquals("00000001", text(act, R.id.tv_memberInfoContent));
		// The name is shown masked after its first character.
		assertEquals("张*", text(act, R.id.tv_userName));
		assertEquals("黄金会员", text(act, R.id.tv_memberLevelContent));
		assertEquals("审核通过", text(act, R.id.tv_verifyState));
		Bitmap qr = ((BitmapDrawable) ((ImageView) act.findViewById(R.id.iv_myNumberIdQR)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		// Unlike the card QR, this one is decrypted with the app's AES class. Again only the text
		// before the first colon holds the payload.
		assertEquals("13800000001%00000001", new AES().decrypt(text.split(":")[0]));

		tap(act.getWindow().getDecorView(), "修改个人资料");
		ChangePrivateInfo change = start(ChangePrivateInfo.class, started(ChangePrivateInfo.class));
		tap(change.getWindow().getDecorView(), "私人信息");
		assertEquals(1, started(VerifyMemberPrivateInfoActivity.class).getIntExtra("fromPage", 0));
		tap(change.getWindow().getDecorView(), "工作信息");
		assertEquals(1, started(VerifyMemberCompanyInfoActivity.class).getIntExtra("fromPage", 0));
	}

	@Test
	public void aSessionEndedElsewhereIsSentToLogin() {
		login("13800000002");
		// Changing the stored token means the server no longer accepts this device's session.
		row("users", "userPhone", "13800000002").addProperty("token", "another");
		start(PrivateInfoAct.class);
		// The login screen is opened with fromPage 1.
		assertEquals(1, started(UserLoginAct.class).getIntExtra("fromPage", 0));
		assertEquals("用户名不匹配请重新登录", toast());
	}

	@Test
	public void logOutForgetsTheSession() {
		login("13800000001");
		PrivateInfoAct act = loaded();
		tap(act.getWindow().getDecorView(), "注销账号");
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.bt_ensure).performClick();
		started(UserLoginAct.class);
		// Log-out removes the Token preference entirely, so the read gives null, and kills the
		// app's own process.
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("HuiShengHuo", 0).getString("Token", null));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void leftWhileItsInfoLoadsTheScreenClosesTheDialogAndDropsTheLateAnswer() {
		login("13800000001");
		// Blocking the task queue before the screen starts keeps its info query from running.
		CountDownLatch slow = slowNetwork();
		ActivityController<PrivateInfoAct> screen = Robolectric.buildActivity(PrivateInfoAct.class).setup();
		// After setup, the latest dialog is the one shown while the query runs.
		Dialog querying = ShadowDialog.getLatestDialog();
		// Taking the screen through pause, stop and destroy must dismiss that dialog.
		screen.pause().stop().destroy();
		assertFalse(querying.isShowing());
		slow.countDown();
		// Releases the queue and waits until the late answer has been posted. The field staying
		// empty shows the answer was dropped.
		afterTheLoads();
		assertEquals("", text(screen.get(), R.id.tv_memberInfoContent));
	}
}
