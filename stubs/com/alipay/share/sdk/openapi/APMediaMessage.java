// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi, not served here): the message
// shared to Alipay (title, description, thumbnail, content object).
package com.alipay.share.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class APMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;
	public APMediaObject mediaObject;

	/** Keeps the thumbnail as JPEG bytes, so the caller may recycle the bitmap afterwards. */
	public void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
