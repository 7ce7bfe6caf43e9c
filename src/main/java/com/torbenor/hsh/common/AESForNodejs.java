/*
 * Decrypts server hex text into a UTF-8 string in a single call, sharing hex decoding with AES.
 */
package com.torbenor.hsh.common;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与Node.js服务端crypto.createCipher('aes-128-ecb', password)互通的AES解密：
 * 密钥为密码的MD5，密文为十六进制
 */
public class AESForNodejs {

	public static String decrypt(String content, String password) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The 16-byte MD5 digest fits an AES-128 key exactly.
		byte[] key = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		// A wrong password or altered text usually ends in a BadPaddingException from doFinal.
		return new String(cipher.doFinal(AES.fromHex(content)), "UTF-8");
	}
}
