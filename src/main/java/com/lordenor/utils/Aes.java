package com.lordenor.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The login token ("aesstr"): getseeds() gives "seed|seed" with a fresh 16-character key, and the
 * caller sends tokenencrypt(content, seed) + seed. The server takes the last 16 characters as the
 * key and decrypts the rest.
 */
public final class Aes {

	private static final String HEX = "0123456789abcdef";
	private static final SecureRandom RANDOM = new SecureRandom();

	private Aes() {
	}

	/**
	 * "<seed>|<seed>", seed = 16 random characters of [0-9a-f].
	 */
	public static String getseeds() {
		StringBuilder seed = new StringBuilder(16);
		for (int i = 0; i < 16; i++) {
			seed.append(HEX.charAt(RANDOM.nextInt(16)));
		}
		return seed + "|" + seed;
	}

	/**
	 * Base64 (one line) of AES/ECB/PKCS5Padding over the UTF-8 bytes of content, with the seed's
	 * bytes as the key.
	 */
	public static String tokenencrypt(String content, String seed) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(seed.getBytes("UTF-8"), "AES"));
		byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
		return android.util.Base64.encodeToString(encrypted, android.util.Base64.NO_WRAP);
	}
}
