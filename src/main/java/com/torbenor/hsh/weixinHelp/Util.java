/*
 * Compresses a bitmap to PNG bytes for a share thumbnail and recycles it afterwards only when
 * asked; PNG ignores the quality value of 100.
 */
package com.torbenor.hsh.weixinHelp;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享工具
 */
public class Util {

	/** 图片转为PNG字节，用作分享缩略图 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
