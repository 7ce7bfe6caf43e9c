// Stand-in backend: the server's side of the app's ciphers (the config string, and the QR texts), keyed by its own settings.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

	/** AES-128-ECB with the MD5 of the password as key, hex: what Node's crypto.createCipher('aes-128-ecb') gives. */
	public static String configString(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		byte[] key = MessageDigest.getInstance("MD5").digest(Backend.settings.getProperty("configKey").getBytes(StandardCharsets.UTF_8));
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return hex(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	/** The QR cipher: AES-128-CBC with the fixed key and IV, hex. */
	public static String qr(String plain) throws Exception {
		return hex(qrCipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	public static String qrDecrypt(String hex) throws Exception {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(qrCipher(Cipher.DECRYPT_MODE).doFinal(bytes), StandardCharsets.UTF_8);
	}

	private static Cipher qrCipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Backend.settings.getProperty("qrKey").getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(Backend.settings.getProperty("qrIv").getBytes(StandardCharsets.UTF_8)));
		return cipher;
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
