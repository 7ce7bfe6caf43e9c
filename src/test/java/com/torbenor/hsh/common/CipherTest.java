package com.torbenor.hsh.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CipherTest {

	@Test
	public void cardQrTextSurvivesTheRoundTripAndHoldsNoColon() throws Exception {
		AES aes = new AES();
		String cipherText = aes.encrypt("13800000000%42".getBytes("UTF8"));
		assertFalse(cipherText.contains(":"));
		String scanned = cipherText + ":\n请使用App进行扫描";
		String[] card = aes.decrypt(scanned.split(":")[0]).split("%");
		assertEquals("13800000000", card[0]);
		assertEquals("42", card[1]);
	}

	@Test
	public void configStringEncryptedTheNodejsWayIsDecrypted() throws Exception {
		String config = "http://app.server.example:9000/#;0#;#;1#;0#;1#;http://u/a.apk#;新版本";
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		byte[] key = MessageDigest.getInstance("MD5").digest("secret".getBytes("UTF-8"));
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		String hex = AES.toHex(cipher.doFinal(config.getBytes("UTF-8")));
		assertEquals(config, AESForNodejs.decrypt(hex, "secret"));
	}

	@Test
	public void loginPasswordIsTheLowercaseMd5OfPhoneAndPassword() {
		assertEquals("5f1805991834765cffd2c30fbc2a0a56", MD5password.generatePassword("13800000000" + "123456"));
	}
}
