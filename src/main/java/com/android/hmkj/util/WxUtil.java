/*
 * Encodes a bitmap to in-memory PNG bytes at quality 100, a value the PNG format ignores.
 */
package com.android.hmkj.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * WeChat share helper: the thumbnail bytes of a WXMediaMessage.
 */
public class WxUtil {

	/** The bitmap as PNG bytes; recycles the bitmap when needRecycle is set. */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling happens after compress has read the pixels; the caller must not draw the
		// bitmap afterwards.
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
