/*
 * Turns text into a QR code bitmap. ZXing's QRCodeWriter encodes the text as a BitMatrix at the
 * highest error correction level, and each module becomes an opaque black or white pixel in an
 * ARGB_8888 bitmap. If a logo is given, addLogo paints a scaled copy over the centre onto a new
 * bitmap. Invalid input and encoding failures both give null rather than an exception.
 */
package com.zxing.decoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Makes QR code images (black on white), with an optional logo in the middle.
 */
public class CodeCreator {

	/**
	 * Makes a QR code of the given content.
	 *
	 * @param content   the text to encode
	 * @param widthPix  the image's width in pixels
	 * @param heightPix the image's height in pixels
	 * @param logoBm    a logo drawn in the middle (a fifth of the width), or null
	 * @return the image, or null when there is nothing to encode or it does not fit
	 */
	public static Bitmap createQRCode(String content, int widthPix, int heightPix, Bitmap logoBm) {
		// Empty or null content, or a non-positive size, returns null before ZXing is called.
		if (content == null || content.length() == 0 || widthPix <= 0 || heightPix <= 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// High error correction, so that the code still reads with the logo covering its middle
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// The margin is counted in modules: a quiet zone two modules wide around the code.
		hints.put(EncodeHintType.MARGIN, 2);
		BitMatrix bitMatrix;
		try {
			// The matrix is scaled to the requested size. It can come back larger when the code
			// needs more modules than the size allows.
			bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
		} catch (WriterException e) {
			// WriterException is thrown when the text does not fit into a QR code.
			return null;
		} catch (IllegalArgumentException e) {
			// An argument ZXing rejects also ends in null rather than an exception.
			return null;
		}
		int width = bitMatrix.getWidth();
		int height = bitMatrix.getHeight();
		// Pixels are stored row by row, so pixel (x, y) is at y * width + x. That is the layout
		// setPixels reads with a stride of width.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		if (logoBm != null) {
			bitmap = addLogo(bitmap, logoBm);
		}
		return bitmap;
	}

	/** Draws the logo in the middle of the QR code, a fifth of its width wide. */
	private static Bitmap addLogo(Bitmap src, Bitmap logo) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();
		// An empty code or logo returns the code unchanged; this also guards the division by
		// logoWidth below.
		if (srcWidth == 0 || srcHeight == 0 || logoWidth == 0 || logoHeight == 0) {
			return src;
		}
		// The logo is scaled to a fifth of the code's width, and its height by the same factor.
		// For example, a 500 px code and a 200 px logo give 500 / 5 / 200 = 0.5, so the logo is
		// drawn 100 px wide.
		float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
		Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src, 0, 0, null);
		// The canvas is scaled about the bitmap's centre, and the logo is then placed centred in
		// unscaled coordinates, so it stays centred after scaling.
		canvas.scale(scaleFactor, scaleFactor, srcWidth / 2f, srcHeight / 2f);
		canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2f, (srcHeight - logoHeight) / 2f, null);
		return bitmap;
	}
}
