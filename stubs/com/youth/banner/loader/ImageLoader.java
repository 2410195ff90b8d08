// Stand-in for the banner library com.youth.banner 1.x (not served here; 2.x has another API): the
// app's loader that fills each page's image view.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

	public abstract void displayImage(Context context, Object path, ImageView imageView);

	public ImageView createImageView(Context context) {
		return new ImageView(context);
	}
}
