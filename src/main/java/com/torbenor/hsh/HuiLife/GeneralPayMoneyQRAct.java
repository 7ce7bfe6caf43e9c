/*
 * Builds a payment QR code when the screen opens. It reads the shop id, address and amount from
 * the launching intent and joins them with the user's phone and the current epoch milliseconds
 * into one '%'-separated string. It encrypts that string's UTF-8 bytes with AES, and createQRImage
 * draws the encrypted text as a 700x700 QR bitmap in the image view, so sweepIV must be bound
 * before that call. returnBack closes the screen.
 */
package com.torbenor.hsh.HuiLife;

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

/**
 * 用户消费时对应的二维码
 */
public class GeneralPayMoneyQRAct extends BaseUIActivity{
	
	private ImageView sweepIV;
	private int shopId;					//商家Id
	private double money;				//交易金额
	private String address;				//商家所在地址
	private String currentVerifyDate;	//当前校验日期
	private String memberId;            //会员编号
	
	/**
	 * Size in pixels of both the encoded bit matrix and the bitmap; the pixel buffer below
	 * therefore holds 700*700 = 490000 ints.
	 */
	private final int QR_WIDTH = 700, QR_HEIGHT = 700;	//二维码尺寸
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		
		setContentView(R.layout.general_money_qr);
		sweepIV=(ImageView)findViewById(R.id.iv_sweepIV);
		
		Intent dataIntent = getIntent();
		address=dataIntent.getStringExtra("address");
		// Missing extras fall back to 0 for shopId and money; a missing address stays null, and
		// string concatenation then appends it as the text "null".
		shopId=dataIntent.getIntExtra("shopId", 0);
		money=dataIntent.getDoubleExtra("money", 0);
		
    	// Epoch milliseconds, placed last in the payload, so codes built at different moments
    	// carry different text.
    	long currentdate = System.currentTimeMillis();
    	
    	
    	//原型 ：	手机号% 商户ID% 地址%金额% 时间
    	String originalText=CommonValues.UserPhone+"%"+String.valueOf(shopId)+"%"+address+"%"
    			+CommonValues.df.format(money)+"%"+String.valueOf(currentdate);
    	AES aes= new AES();              //新建一个AES
    	String encryptingCode;
		try {
			// If UTF-8 encoding throws, the exception is only printed and no QR image is drawn,
			// leaving the image view as the layout defined it.
			encryptingCode = aes.encrypt(originalText.getBytes("UTF8"));
			createQRImage(encryptingCode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void createQRImage(String url) {
        try {
                Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();  
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");  
           //图像数据转换，使用了矩阵转换  
                BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);  
                // Row-major buffer: pixel (x, y) sits at index y*QR_WIDTH + x, e.g. (3, 2) maps to
                // 2*700+3 = 1403.
                int[] pixels = new int[QR_WIDTH * QR_HEIGHT];  
               //下面这里按照二维码的算法，逐个生成二维码的图片，  
               //两个for循环是图片横列扫描的结果  
                for (int y = 0; y < QR_HEIGHT; y++) {
                    for (int x = 0; x < QR_WIDTH; x++) {
                        if (bitMatrix.get(x, y)) {  
                            // Set modules get this fixed opaque colour, and unset ones become
                            // opaque white.
                            pixels[y * QR_WIDTH + x] = 0xFF71422A;
                        } else {  
                            pixels[y * QR_WIDTH + x] = 0xFFFFFFFF;  
                        }                
                    }  
             }      
            //生成二维码图片的格式，使用ARGB_8888  
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);  
            // The stride equals QR_WIDTH because the buffer rows are packed with no padding
            // between them.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            
            // The view is made visible only after a successful encode; a WriterException is just
            // printed, and any other exception's message is shown as a toast.
            sweepIV.setVisibility(View.VISIBLE);
            sweepIV.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();  
       } catch (Exception ex) {  
           Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();  
       }
	}

	public void returnBack(View view)
	{
		finish();
	}
}
