/*
 * Builds a QR code for the user's business card and shows it in an ImageView. onCreate reads the
 * card fields from the Intent, joins the user's phone and memberId with "%", encrypts that text
 * with AES and adds a fixed scan hint. It then passes the result to createQRImage, which renders a
 * 700 by 700 bitmap into the view.
 */
package com.torbenor.hsh.moreOper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torbenor.hsh.R;
import com.torbenor.hsh.common.AES;
import com.torbenor.hsh.common.BaseUIActivity;
import com.torbenor.hsh.common.CommonValues;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class GeneralBusinessCardQRAct extends BaseUIActivity {

	private ImageView sweepIV;// 显示二维码的ImageView
	private final int QR_WIDTH = 700, QR_HEIGHT = 700;// 二维码图片的大小

	private String memberId = "";
	private String userName = "";
	private String companyName = "";
	private String position = "";
	private String cardPhone = "";
	private String cardLandLine = "";
	private String cardEmail = "";
	private String companyAddress = "";

	private int shopId;
	private double money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.general_business_card_qr);

		sweepIV = (ImageView) findViewById(R.id.iv_sweepIV);

		Intent intent = getIntent();
		memberId = intent.getStringExtra("memberId");
		companyName = intent.getStringExtra("companyName");
		userName = intent.getStringExtra("userName");
		position = intent.getStringExtra("position");
		cardPhone = intent.getStringExtra("cardPhone");
		cardEmail = intent.getStringExtra("cardEmail");
		companyAddress = intent.getStringExtra("companyAddress");

		// Only the phone and memberId go into the code; for phone P and memberId 42 the text
		// before encryption is "P%42".
		String originalText = CommonValues.UserPhone + "%" + memberId;
		AES aes = new AES();
		try {
			// If UTF8 is unsupported the exception is only logged and no image is created.
			String encryptingCode = aes.encrypt(originalText.getBytes("UTF8"));
			createQRImage(encryptingCode + ":\n请使用“投资圈”App进行扫描");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 返回事件
	 * 
	 * @param v
	 */
	public void returnBack(View v) {
		finish();
	}

	/**
	 * 生成二维码并显示
	 * 
	 * @param content
	 *            // 字符串内容
	 */
	public void createQRImage(String content) {
		// Encodes content directly at the final 700 by 700 size with UTF-8 so the image is never
		// scaled, then maps set modules to one colour and the rest to white.
		try {
			// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");// 内容所使用
																// 字符集编码
			BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			// 二维矩阵转为一维像素数组,也就是一直横着排了
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						// Row-major index: pixel (x, y) sits at y * 700 + x, e.g. (3, 2) at 1403.
						pixels[y * QR_WIDTH + x] = 0xff71422a;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}

			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);

			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

			// 显示二维码图片
			sweepIV.setVisibility(View.VISIBLE);
			sweepIV.setImageBitmap(bitmap);

		} catch (WriterException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
