/*
 * Decodes image files into bitmaps, scales them with a Matrix or through decoder subsampling, and
 * writes them as JPEG files, optionally stepping quality down until a size limit is met. The
 * path-based helpers chain these: compressAndGenImage decodes via getBitmap then compresses,
 * ratioAndGenThumb decodes via ratio then saves via storeImage, and both can delete the source
 * afterwards. The two static scale fields are written only by reduce's enlarging branch; every
 * other scale here is a local variable.
 */
package com.android.hmkj.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

public class ImageFactory {

	private static float scaleWidth = 1;
	private static float scaleHeight = 1;

	/**
	 * 图片转小图
	 * @return
	 */
	public static Bitmap getBitmap(String imagePath){
		// Decodes at full resolution (sample size 1) in RGB_565, two bytes per pixel instead of
		// four and without alpha; returns null if the file cannot be decoded.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		opts.inPurgeable= true;
		opts.inInputShareable= true;
		opts.inSampleSize = 1;
		/**
		 * 避免 OOM
		 */
		opts.inPreferredConfig= Bitmap.Config.RGB_565;

		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);
		return bitmap;
	}

	public static Bitmap zoomImg(Bitmap bm, int newWidth) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();

		// One factor for both axes keeps the aspect ratio, e.g. 1000x500 with newWidth 250 gives
		// 0.25 and a 250x125 result.
		float scaleWidth = ((float) newWidth / width);
		// 产生reSize后的Bitmap对象
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		Bitmap resizeBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, true);

		return resizeBitmap;
	}

	/**
	 * 将bitmap以JPEG格式保存到targetPath
	 * @param bmp
	 * @param targetPath
	 */
	public static void storeImage(Bitmap bmp , String targetPath) throws FileNotFoundException{
		FileOutputStream b = null;
		// Throws FileNotFoundException when the file cannot be created; quality 100 JPEG drops any
		// alpha, and a failure while closing is ignored.
		b = new FileOutputStream(targetPath);
		try {
			bmp.compress(CompressFormat.JPEG, 100, b);// 把这个Bitmap 给了b
		} finally {
			try {
				b.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * drawable转为bitmap
	 * @param drawable
	 * @return
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// 取 drawable 的长宽
		int w = drawable.getIntrinsicWidth();
		// Both are -1 for drawables without an intrinsic size, which Bitmap.createBitmap rejects
		// with IllegalArgumentException.
		int h = drawable.getIntrinsicHeight();
		// 取 drawable 的颜色格式
		Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
				: Config.RGB_565;
		// 建立对应 bitmap
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		// 建立对应 bitmap 的画布
		Canvas canvas = new Canvas(bitmap);
		// Bounds must match the bitmap, or draw would paint at whatever bounds the drawable
		// already had.
		drawable.setBounds(0, 0, w, h);
		// 把 drawable 内容画到画布中
		drawable.draw(canvas);
		return bitmap;
	}


	/**
	 * First decodes only the bounds, then samples down by the integer ratio of the longer side to
	 * its limit, e.g. 4000x3000 with ww 800 gives inSampleSize 5; square images are sampled by
	 * width.
	 */
	public static Bitmap ratio(String filePath, float ww, float hh) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig=Bitmap.Config.RGB_565;
		BitmapFactory.decodeFile(filePath, opts);
		opts.inJustDecodeBounds = false; // 计算缩放比
		float be = 1;
		int w = opts.outWidth;
		int h = opts.outHeight; // 横屏的
		if (w >= h && w > ww) {
			be = (int) (opts.outWidth / ww);
		} else if (w < h && h > hh) { // 竖屏的
			be = (int) (opts.outHeight / hh);
		}
		if (be <= 0){
			be = 1;
		}
		// The decoder rounds inSampleSize down to a power of two, so the 5 from 4000x3000 actually
		// decodes at 1/4, giving 1000x750.
		opts.inSampleSize = (int) be;
		return BitmapFactory.decodeFile(filePath, opts);
	}


	public static Bitmap ratio(Bitmap mBitmap, float ww, float hh) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encoding as JPEG at quality 100 measures the size; above 1024 KB the data is re-encoded
		// at quality 50, and the decoded result has no alpha.
		mBitmap.compress(CompressFormat.JPEG, 100, baos);
		//判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
		if(baos.toByteArray().length/1024 > 1024) {
			baos.reset();//重置baos即清空baos
			mBitmap.compress(CompressFormat.JPEG, 50, baos);//这里压缩50%，把压缩后的数据存放到baos中
		}

		ByteArrayInputStream isBm=new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		newOpts.inPreferredConfig=Bitmap.Config.RGB_565;
		BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false; // 计算缩放比
		float be = 1;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight; // 横屏的
		// Strict w > h here, unlike the file version, so a square bitmap is never sampled down; be
		// is truncated only at the end, e.g. 1500 wide with ww 800 gives 1.875 and inSampleSize 1.
		if (w > h && w > ww) {
			be = newOpts.outWidth / ww;
		} else if (w < h && h > hh) { // 竖屏的
			be = newOpts.outHeight / hh;
		}
		if (be <= 0){
			be = 1;
		}
		newOpts.inSampleSize = (int) be;
		ByteArrayInputStream isBm2=new ByteArrayInputStream(baos.toByteArray());

		return BitmapFactory.decodeStream(isBm2, null, newOpts);
	}


	/**
	 * Drops JPEG quality 10 at a time until the output is at most maxSize KB; a limit that cannot
	 * be reached ends at quality 0, whose output is written.
	 */
	public static void compressAndGenImage(Bitmap myBitmap, String path, int maxSize) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		myBitmap.compress(CompressFormat.JPEG, 100, baos);
		int options = 100;
		// Integer division floors the size, so with maxSize 100 an output of 102,400 bytes counts
		// as 100 KB and stops the loop; at most ten re-encodings run.
		while ( baos.toByteArray().length / 1024>maxSize && options > 0) {  //循环判断如果压缩后图片是否大于maxSize kb,大于继续压缩
			baos.reset();//重置baos即清空baos
			options -= 10;//每次都减少10
			myBitmap.compress(CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中

		}
		// The file is written whether or not the limit was reached, replacing any existing file at
		// path.
		FileOutputStream fos = new FileOutputStream(path);
		fos.write(baos.toByteArray());
		fos.flush();
		fos.close();

	}


	public static void compressAndGenImage(String filePath, String targetPath, int maxSize, boolean delete) throws IOException {

		// Decodes at full size via getBitmap; with delete true, filePath must differ from
		// targetPath, or the written output is removed as the source.
		Bitmap myBitmap=ImageFactory.getBitmap(filePath);
		compressAndGenImage(myBitmap,targetPath,maxSize);

		if(delete){
			File f2 = new File(filePath); 
			if (f2.exists()) { 
				f2.delete(); 
			}
		}

	}


	/**
	 * 尺寸和质量压缩并保存到sdcard
	 * @param filePath
	 * @param ww
	 * @param hh
	 * @param desPath
	 * @param delete
	 * @throws FileNotFoundException
	 */
	public static void ratioAndGenThumb(String filePath, String desPath, float ww, float hh, boolean delete) throws FileNotFoundException{
		//获取压缩后的图片
		Bitmap resizeBitmap =ratio(filePath,ww,hh); //尺寸压缩倍数,值越大，图片尺寸越小
		//保存
		storeImage(resizeBitmap,desPath);
		// The source is removed only after storeImage returned without throwing; the result of
		// delete is not checked.
		if(delete){
			File f2 = new File(filePath); 
			if (f2.exists()) { 
				f2.delete(); 
			}
		}
	}

	/**
	 * 尺寸和质量压缩并保存到sdcard
	 * @param myBitmap
	 * @param ww
	 * @param hh
	 * @param desPath
	 * @throws FileNotFoundException 
	 */
	public static void ratioAndGenThumb(Bitmap myBitmap, String desPath, float ww, float hh) throws FileNotFoundException{
		//获取压缩后的图片
		Bitmap resizeBitmap =ratio(myBitmap,ww,hh); //尺寸压缩倍数,值越大，图片尺寸越小
		//保存
		storeImage(resizeBitmap,desPath);
	}

	//按比例缩小图片
	public static Bitmap reduce(Bitmap bitmap,int w,int h,boolean isAdjust) {

		// Enlarges only when the bitmap is smaller than w by h in both directions, using w/w0 on
		// both axes and ignoring isAdjust, e.g. 200x100 with w 400 becomes 400x200.
		if(bitmap.getWidth()<w&&bitmap.getHeight()<h){
			int w0 = bitmap.getWidth();
			int h0 = bitmap.getHeight();
			double scaleS = (double)w/(double)w0 ;
			scaleWidth = (float) scaleS;
			scaleHeight = (float) scaleS;
			// 得到新的图片
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, w0, h0, matrix,
					true);

			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			newbm.compress(CompressFormat.JPEG, 100, outputStream);
			return newbm;
		}

		// 目标图片宽度
		int dst_w = w;
		// 目标图片高度
		int dst_h = h;

		// 缩放比例
		float scale;
		// 获得宽高较小的比例来设置图片的拉伸
		float scaleWidht = new BigDecimal(dst_w).divide(new BigDecimal(bitmap.getWidth()),4,BigDecimal.ROUND_DOWN).floatValue();
		// This local scaleHeight hides the static field; both factors are cut to four decimals
		// with ROUND_DOWN.
		float scaleHeight = new BigDecimal(dst_h).divide(new BigDecimal(bitmap.getHeight()),4,BigDecimal.ROUND_DOWN).floatValue();
		// With isAdjust the smaller factor fits the image inside w by h keeping its shape, e.g.
		// 1000x500 into 400x400 uses 0.4 for a 400x200 result; without it each axis stretches,
		// giving 400x400.
		if (isAdjust) {
			scale = scaleWidht < scaleHeight ? scaleWidht : scaleHeight;
			scaleHeight = scaleWidht = scale;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidht, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);

	}

	// 返回缩小后的图片
	public static Bitmap reduce2(String filePath, int width, int height) {

		Bitmap src = ImageFactory.createBitmap(filePath, width, height);
		Matrix matrix = new Matrix();

		// Only portrait bitmaps are stretched to exactly width by height; others keep their
		// decoded size through an identity matrix, and a failed decode leaves src null and throws
		// NullPointerException.
		if (src.getHeight() > src.getWidth()) { // 只有高大于宽的时候需要缩小

			matrix.postScale((float) width / src.getWidth(),
					(float) height / src.getHeight());
		}
		Bitmap dest = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
				src.getHeight(), matrix, true);
		return dest;
	}

	// 在图片加载过程中减少图片加载的大小，不会出现OOM
	public static Bitmap createBitmap(String filePath, int maxWidth,
			int maxHeight) {
		try {
			// 首先不加载图片,仅获取图片尺寸
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// 当inJustDecodeBounds设为true时,不会加载图片仅获取图片尺寸信息
			options.inJustDecodeBounds = true;
			// 此时仅会将图片信息会保存至options对象内,decode方法不会返回bitmap对象
			BitmapFactory.decodeFile(filePath, options);
			// 根据图片的原始尺寸得到合适的缩放比例
			int w = options.outWidth;
			int h = options.outHeight;
			double scale = 0;
			// Only when both sides reach the limits does scale become the longer side's ratio,
			// e.g. 4000x3000 with 1000x1000 gives 4, then 5 after scale++, which the decoder
			// rounds down to 4; a smaller image gets 0, then 1.
			if (w >= maxWidth && h >= maxHeight) {
				if (w > h) {
					scale = (double) w / maxWidth;
					h = (int) (h / scale);
					w = maxWidth;
				} else {
					scale = (double) h / maxHeight;
					w = (int) (w / scale);
					h = maxHeight;
				}
			}

			scale++;
			options.inSampleSize = (int) scale;
			options.inJustDecodeBounds = false;
			options.outHeight = h;
			options.outWidth = w;

			// 生成压缩后的Bitmap
			return BitmapFactory.decodeFile(filePath, options);
		} catch (Exception e) {
			return null;
		}
	}
}
