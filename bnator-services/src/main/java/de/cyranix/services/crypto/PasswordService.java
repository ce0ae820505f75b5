package de.cyranix.services.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

/**
 * Encrypts the passwords and settings stored in the database. The same text always gives the same
 * value, so stored values can be compared with a freshly encrypted one. The monitor and the web
 * application share the key.
 */
public class PasswordService {

	private static final String ALGORITHM = "AES/ECB/PKCS5Padding";

	private static PasswordService instance;

	private final SecretKeySpec key;

	private PasswordService() {
		key = new SecretKeySpec(md5("BNator stored value key, version 2"), "AES");
	}

	public static synchronized PasswordService getInstance() {
		if (instance == null) {
			instance = new PasswordService();
		}
		return instance;
	}

	/**
	 * Drops the instance; the next getInstance builds a new one.
	 */
	public void destroy() {
		synchronized (PasswordService.class) {
			instance = null;
		}
	}

	/**
	 * @return the value as Base64 text; "" and null stay as they are.
	 */
	public String encrypt(String text) {
		if (text == null || text.length() == 0) {
			return text;
		}
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the text, or null for a value this service did not encrypt; "" and null stay as they
	 *         are.
	 */
	public String decrypt(String value) {
		if (value == null || value.length() == 0) {
			return value;
		}
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	/**
	 * @return the MD5 digest of the UTF-8 bytes of the text, as lowercase hex digits.
	 */
	public String getMd5Signature(String text) {
		return new String(Hex.encodeHex(md5(text)));
	}

	private static byte[] md5(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

}
