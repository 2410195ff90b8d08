/*
 * Shared Universal-Image-Loader settings: delftoption builds display options around one
 * placeholder drawable, and animateFirstListener fades an image in on its first successful load.
 * The listener remembers addresses in a static list for the life of the process, so later loads of
 * the same address show without the fade.
 */
package com.android.hmkj.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Universal-Image-Loader settings shared by the lists and detail screens.
 */
public class OptionUtil {

	/** Fades an image in the first time its address is shown; later displays come at once. */
	public static ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Options that show the given drawable while loading, for an empty address and on failure,
	 * and keep the images in the memory and disk caches.
	 */
	public static DisplayImageOptions delftoption(int resId) {
		// RGB_565 takes 2 bytes a pixel instead of ARGB_8888's 4 and has no alpha, so a 1000x1000
		// image takes about 2 MB instead of 4 MB.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * The list grows by one entry per distinct address and is never trimmed; contains scans it
		 * entry by entry.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null && view instanceof ImageView) {
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 500 ms and runs only for addresses not yet in the list.
					FadeInBitmapDisplayer.animate(view, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
