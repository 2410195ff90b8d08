/*
 * Bridges the banner library's loader to Glide; the application context ties each load to the
 * application rather than to the activity that built the banner.
 */
package com.android.hmkj.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

/**
 * The banner's image loader: Glide loads each banner entry (an address, a file, a resource id,
 * ...) into the banner's ImageView.
 */
public class GlideImageLoader extends ImageLoader {

	@Override
	public void displayImage(Context context, Object path, ImageView imageView) {
		Glide.with(context.getApplicationContext()).load(path).into(imageView);
	}
}
