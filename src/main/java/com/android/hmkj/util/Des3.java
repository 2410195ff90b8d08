/*
 * Symmetric DESede with a text key: secretKey turns the key string into 24 key bytes, encode and
 * decodehex carry the cipher bytes as hex, and decode takes them as Base64. Each call builds its
 * own Cipher, so calls share no state. decode is an instance method while the others are static,
 * so its callers need a Des3 object.
 */
package com.android.hmkj.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES of the encrypted requests and replies. The contract (the shop server does the same):
 * <ul>
 * <li>key: the key string (the device UUID from CommentUtil.getUUID, as the callers pass it)
 * encoded as UTF-8, zero-padded or truncated to 24 bytes; all 24 bytes are the DESede key;</li>
 * <li>cipher: "DESede/ECB/PKCS5Padding" (ECB, so no IV);</li>
 * <li>plain text: the UTF-8 bytes of the text (a JSON object);</li>
 * <li>encode gives the cipher bytes as upper-case hex (two digits a byte, no separators);
 * decodehex reads hex of either case and gives the UTF-8 text;</li>
 * <li>decode (the merchant QR code of CaptureActivity) is the same cipher with the cipher bytes
 * as Base64 text (android.util.Base64, line breaks allowed).</li>
 * </ul>
 */
public class Des3 {

	private static final String ALGORITHM = "DESede";
	private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

	/** Encrypts plainText with key; upper-case hex. */
	public static String encode(String plainText, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
		byte[] out = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		return toHex(out);
	}

	/** Decrypts the hex cipher text with key; the UTF-8 plain text. */
	public static String decodehex(String hexCipher, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
		// Exceptions from doFinal, such as bad padding after a wrong key, reach the caller.
		byte[] out = cipher.doFinal(fromHex(hexCipher));
		return new String(out, StandardCharsets.UTF_8);
	}

	/** Decrypts the Base64 cipher text with key; the UTF-8 plain text. */
	public String decode(String base64Cipher, String key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
		byte[] out = cipher.doFinal(Base64.decode(base64Cipher, Base64.DEFAULT));
		return new String(out, StandardCharsets.UTF_8);
	}

	private static SecretKeySpec secretKey(String key) {
		if (key == null) {
			throw new IllegalArgumentException("Des3 key is null");
		}
		// A 36-character UUID gives 36 UTF-8 bytes, of which only the first 24 are used; a shorter
		// key leaves zero bytes after its end.
		byte[] k = new byte[24];
		byte[] src = key.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(src, 0, k, 0, Math.min(src.length, k.length));
		return new SecretKeySpec(k, ALGORITHM);
	}

	private static String toHex(byte[] bytes) {
		char[] digits = "0123456789ABCDEF".toCharArray();
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// The & 0xF masks away sign extension, so byte -1 (0xFF) gives "FF".
			sb.append(digits[(b >> 4) & 0xF]).append(digits[b & 0xF]);
		}
		return sb.toString();
	}

	private static byte[] fromHex(String hex) {
		// Each byte needs two digits, so an odd length can't be decoded.
		String h = hex.trim();
		if (h.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] out = new byte[h.length() / 2];
		for (int i = 0; i < out.length; i++) {
			// Character.digit accepts either case and gives -1 for a non-hex char; "7f" gives 7 <<
			// 4 | 15 = 127.
			int hi = Character.digit(h.charAt(2 * i), 16);
			int lo = Character.digit(h.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex: " + h.charAt(2 * i) + h.charAt(2 * i + 1));
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
