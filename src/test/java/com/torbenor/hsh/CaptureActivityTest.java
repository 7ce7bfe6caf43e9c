/*
 * Checks that CaptureActivity stays open on a camera frame without a code, and finishes with
 * RESULT_OK and the decoded text once a frame holds a QR code.
 */
package com.torbenor.hsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import host.AppTest;

public class CaptureActivityTest extends AppTest {

	/** A 640x480 NV21 preview frame, as the camera hands it over, showing the text as a QR code (or nothing). */
	static byte[] frame(String text) throws Exception {
		int width = 640, height = 480;
		// NV21 is a full-size luma plane plus interleaved chroma at quarter resolution, so 640x480
		// needs 460800 bytes.
		byte[] nv21 = new byte[width * height * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		// Chroma 128 is neutral and luma 255 is white, which gives a blank white frame.
		Arrays.fill(nv21, 0, width * height, (byte) 255);
		if (text != null) {
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "utf-8"));
			for (int y = 0; y < 400; y++) {
				for (int x = 0; x < 400; x++) {
					// The 400x400 code sits centered: the x offset 120 is (640-400)/2 and the y
					// offset 40 is (480-400)/2, with dark modules at luma 0.
					nv21[(y + 40) * width + x + 120] = (byte) (qr.get(x, y) ? 0 : 255);
				}
			}
		}
		return nv21;
	}

	@Test
	public void aFrameShowingAQrCodeReturnsItsTextAndAnEmptyOneKeepsScanning() throws Exception {
		CaptureActivity scan = start(CaptureActivity.class);
		Camera camera = Camera.open();
		scan.onPreviewFrame(frame(null), camera);
		assertFalse(scan.isFinishing());
		scan.onPreviewFrame(frame("4f2a%扫描:\n请扫描"), camera);
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		assertEquals("4f2a%扫描:\n请扫描", shadowOf(scan).getResultIntent().getStringExtra("RESULT"));
	}
}
