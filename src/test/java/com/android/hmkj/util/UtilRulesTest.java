/*
 * Checks the shared helpers the jobs depend on. These are the stored device UUID, Des3 encoding
 * against the server's TripleDes in both directions, phone and ID-card validation and phone
 * masking, two-decimal money text, and image compression for upload. Each test calls the helper
 * directly and asserts on its output.
 */
package com.android.hmkj.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.ibeierbuy.ShopTest;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import shopserver.TripleDes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: the device key, the Des3 that both ends speak, the input checks, money text and the
 *  images compressed for upload. */
public class UtilRulesTest extends ShopTest {

	@Test
	public void uuidIsKeptAcrossCallsAndRemadeAfterLogout() {
		String first = CommentUtil.getUUID(app());
		assertEquals(first, CommentUtil.getUUID(app()));
		Pref_Utils.cleanAllData(app());
		// Clearing all preferences makes getUUID produce a new value, so the key lives in
		// preferences.
		assertNotEquals(first, CommentUtil.getUUID(app()));
	}

	@Test
	public void des3RoundTripsAndMatchesTheServer() throws Exception {
		String key = CommentUtil.getUUID(app());
		String json = "{\"resData\":\"余额 12.50\"}";
		String hex = Des3.encode(json, key);
		// Des3 output must be upper-case hex only.
		assertTrue(hex.matches("[0-9A-F]+"));
		assertEquals(json, Des3.decodehex(hex, key));
		assertEquals(json, TripleDes.decrypt(hex, key));
		// The server's hex is lower-cased first, so decodehex must accept lower-case digits as
		// well.
		assertEquals(json, Des3.decodehex(TripleDes.encrypt(json, key).toLowerCase(), key));
		String other;
		try {
			other = Des3.decodehex(hex, "another-device-uuid-0000000000000000");
		} catch (Exception e) {
			other = null;
		}
		assertNotEquals("a reply for another device must not decode", json, other);
	}

	@Test
	public void phoneAndIdCardChecks() {
		assertTrue(CommentUtil.isMobilePhoneNumber("13800000000"));
		assertFalse(CommentUtil.isMobilePhoneNumber("12800000000"));
		assertFalse(CommentUtil.isMobilePhoneNumber("1380000000"));
		// The first ID, ending in X, must pass. The second differs only in its last character, and
		// the third has 13 in the month position, so both must be rejected.
		assertTrue(CommentUtil.isICNumber("11010519491231002X"));
		assertFalse(CommentUtil.isICNumber("110105194912310021"));
		assertFalse(CommentUtil.isICNumber("110105194913310028"));
		// The middle four digits are masked.
		assertEquals("138****0000", CommentUtil.hintphone("13800000000"));
	}

	/** A camera photo 3000 pixels wide is uploaded at most 1280 pixels a side. */
	@Test
	public void uploadedPhotoIsAtMost1280PixelsASide() throws Exception {
		File path = File.createTempFile("photo", ".jpg");
		FileOutputStream out = new FileOutputStream(path);
		Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the output size without decoding pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(BitmapUtils.compressImageUpload(path.getPath()).getPath(), opts);
		assertTrue(opts.outWidth + "x" + opts.outHeight, opts.outWidth > 0 && opts.outWidth <= 1280 && opts.outHeight <= 1280);
	}

	/** A picture whose JPEG stays above the size limit even at the lowest quality is still written, at that quality. */
	@Test
	public void compressedImageIsWrittenWhenNoQualityReachesTheLimit() throws Exception {
		// Seed 1 makes the noise repeatable. Random noise compresses poorly, so the JPEG stays
		// large at every quality.
		Random random = new Random(1);
		int[] noise = new int[400 * 400];
		for (int i = 0; i < noise.length; i++) noise[i] = 0xFF000000 | random.nextInt(0x1000000);
		File small = File.createTempFile("small", ".jpg");
		small.delete();
		// The last argument, 1, is the size limit, which noise of this size cannot reach. The test
		// expects the file to be written anyway, larger than 1024 bytes, and at full width.
		ImageFactory.compressAndGenImage(Bitmap.createBitmap(noise, 400, 400, Bitmap.Config.ARGB_8888), small.getPath(), 1);
		assertTrue(small.length() > 1024);
		assertEquals(400, BitmapFactory.decodeFile(small.getPath()).getWidth());
	}

	@Test
	public void moneyHasTwoDecimals() {
		assertEquals("12.50", Stringutil.twow("12.5"));
		// Rounding must go up at half: 0.005 gives 0.01. "null" and non-numeric text both give
		// 0.00.
		assertEquals("0.01", Stringutil.twow("0.005"));
		assertEquals("0.00", Stringutil.twow("null"));
		assertEquals("0.00", Stringutil.twow("abc"));
	}
}
