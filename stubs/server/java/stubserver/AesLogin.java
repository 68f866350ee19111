// Backend replacement (stubs/server): the login's "aesstr" protocol, the server side of the app's
// Aes class. aesstr = Base64(AES/ECB/PKCS5Padding(content UTF-8, key = the 16-char seed's bytes))
// followed by the seed; content = URL-encoded username + ":" + password. decrypt takes the last
// 16 chars as the key and returns {username, password}.
package stubserver;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesLogin {

	private AesLogin() {
	}

	/** {username, password}; throws IllegalArgumentException when aesstr is not readable. */
	public static String[] decrypt(String aesstr) {
		if (aesstr == null) {
			throw new IllegalArgumentException("no aesstr");
		}
		// a '+' that lost its form escaping arrives as a space
		String s = aesstr.trim().replace(' ', '+');
		if (s.length() <= 16) {
			throw new IllegalArgumentException("aesstr too short");
		}
		String seed = s.substring(s.length() - 16);
		String body = s.substring(0, s.length() - 16);
		String plain;
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(seed.getBytes(StandardCharsets.UTF_8), "AES"));
			plain = new String(c.doFinal(Base64.getMimeDecoder().decode(body)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException("aesstr does not decrypt: " + e.getMessage());
		}
		int colon = plain.indexOf(':');
		if (colon < 0) {
			throw new IllegalArgumentException("aesstr holds no ':'");
		}
		try {
			return new String[] { URLDecoder.decode(plain.substring(0, colon), "UTF-8"), plain.substring(colon + 1) };
		} catch (Exception e) {
			return new String[] { plain.substring(0, colon), plain.substring(colon + 1) };
		}
	}

	/** Builds an aesstr the way the app does (for tests and curl checks). */
	public static String encrypt(String username, String password) {
		StringBuilder seed = new StringBuilder();
		String hex = "0123456789abcdef";
		for (int i = 0; i < 16; i++) {
			seed.append(hex.charAt((int) (Math.random() * 16)));
		}
		try {
			String content = URLEncoder.encode(username, "UTF-8") + ":" + password;
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(seed.toString().getBytes(StandardCharsets.UTF_8), "AES"));
			return Base64.getEncoder().encodeToString(c.doFinal(content.getBytes(StandardCharsets.UTF_8))) + seed;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** java stubserver.AesLogin PHONE PASSWORD prints an aesstr. */
	public static void main(String[] args) {
		System.out.println(encrypt(args[0], args[1]));
	}
}
