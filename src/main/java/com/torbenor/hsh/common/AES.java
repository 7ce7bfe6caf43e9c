/*
 * Encrypts bytes to hex text and decrypts hex text back to a UTF-8 string with one AES setup; each
 * call builds a new Cipher, so calls share no cipher state. encrypt wraps security failures in
 * IllegalStateException, while decrypt passes every exception through.
 */
package com.torbenor.hsh.common;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 二维码内容加解密：AES-128-CBC，PKCS5填充，固定密钥和向量，密文为小写十六进制（不含':'）
 */
public class AES {
	private static final String KEY = "hshQrCodeKey2015";
	private static final String IV = "hshQrCodeIv20150";

	public String encrypt(byte[] content) throws UnsupportedEncodingException {
		try {
			return toHex(cipher(Cipher.ENCRYPT_MODE).doFinal(content));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public String decrypt(String content) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(fromHex(content)), "UTF-8");
	}

	private Cipher cipher(int mode) throws GeneralSecurityException, UnsupportedEncodingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV.getBytes("UTF-8")));
		return cipher;
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// b & 0xff turns a signed byte into 0 to 255, so -1 prints as ff rather than ffffffff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	static byte[] fromHex(String hex) {
		// Each pair of hex digits gives one byte, e.g. 0aff gives 10 and -1; an odd last digit is
		// dropped, and a non-hex digit throws NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
