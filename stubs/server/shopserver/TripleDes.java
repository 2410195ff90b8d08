// Part of the stand-in for the shop's server (https://api.shop.example/hmgf/...), which can't be had here; see ShopServer.
package shopserver;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server side of the reply/request encryption the app calls Des3 (written independently of the
 * app's class): key = the device UUID string's UTF-8 bytes, zero-padded or truncated to 24 bytes;
 * DESede/ECB/PKCS5Padding; ciphertext as upper-case hex (either case accepted on input).
 */
public final class TripleDes {
	private TripleDes() {
	}

	private static SecretKeySpec key(String uuid) {
		byte[] k = new byte[24];
		byte[] u = uuid.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(u, 0, k, 0, Math.min(u.length, 24));
		return new SecretKeySpec(k, "DESede");
	}

	public static String encrypt(String text, String uuid) throws Exception {
		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, key(uuid));
		byte[] out = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder b = new StringBuilder();
		for (byte x : out) b.append(String.format("%02X", x & 0xff));
		return b.toString();
	}

	public static String decrypt(String hex, String uuid) throws Exception {
		String h = hex.trim();
		if (h.length() % 2 != 0) throw new IllegalArgumentException("odd hex length");
		byte[] in = new byte[h.length() / 2];
		for (int k = 0; k < in.length; k++) in[k] = (byte) Integer.parseInt(h.substring(2 * k, 2 * k + 2), 16);
		Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, key(uuid));
		return new String(c.doFinal(in), StandardCharsets.UTF_8);
	}
}
