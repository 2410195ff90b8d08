/*
 * Builds banner image views and starts an asynchronous load of a URL into each through the
 * application-wide image loader, with the same placeholder drawable and first-display listener for
 * both.
 */
package com.android.egou.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.abekj.activity.SpaceApplication;
import com.android.hmkj.util.OptionUtil;
import com.android.hmkj.view.CustomImageView;
import com.iBookStar.R;

public class ViewFactory {

	/**
	 * 获取ImageView视图的同时加载显示url
	 */
	public static CustomImageView getImageView(Context context,String imageUrl) {
		// The view is inflated without a parent, so the layout params from the XML root are not
		// applied until a caller adds it to a container. The root of view_banner must be a
		// CustomImageView, or the cast throws.
		CustomImageView imageView = (CustomImageView) LayoutInflater.from(
				context).inflate(R.layout.view_banner,null);
		SpaceApplication.imageLoader.displayImage(imageUrl, imageView,
				OptionUtil.delftoption(com.android.ibeierbuy.R.drawable.bannzwicon),
				OptionUtil.animateFirstListener);
		return imageView;
	}

	/**
	 * 获取ImageView视图的同时加载显示url
	 */
	public static ImageView getbanImageView(Context context, String imageUrl) {
		// This view is built in code rather than inflated: it takes the full width and a height
		// that follows the image. CENTER_CROP fills the bounds when the aspect ratios differ.
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		SpaceApplication.imageLoader.displayImage(imageUrl, imageView,
				OptionUtil.delftoption(com.android.ibeierbuy.R.drawable.bannzwicon),
				OptionUtil.animateFirstListener);
		return imageView;
	}

}
