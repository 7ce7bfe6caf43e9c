/*
 * Hashes the UTF-8 bytes of the given string with MD5 and renders the digest as lowercase hex
 * through AES.toHex.
 */
package com.torbenor.hsh.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码加密：手机号+密码的MD5（32位小写十六进制）
 */
public class MD5password {

	public static String generatePassword(String inputString) {
		try {
			return AES.toHex(MessageDigest.getInstance("MD5").digest(inputString.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
