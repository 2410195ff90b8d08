/*
 * Opens the product photo viewer with an image address and checks both outcomes: a fetched image
 * fills its ImageView, and an address that cannot be fetched ends in a toast.
 */
package com.android.abekj.activity;

import android.content.Intent;
import android.widget.ImageView;

import com.android.ibeierbuy.ShopTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The product photo viewer (BigActivity) that the goods lists open with the photo's address. */
public class MissingScreensTest extends ShopTest {

	private BigActivity photo(String url) {
		return open(BigActivity.class, new Intent(app(), BigActivity.class).putExtra("imgurl", url));
	}

	@Test
	public void photoViewerShowsTheProductPhoto() {
		BigActivity a = photo(server.baseUrl() + "/img/p1.png");
		ImageView image = a.findViewById(com.od.R.id.image);
		waitUntil("photo", () -> image.getDrawable() != null);
	}

	@Test
	public void photoThatCannotBeFetchedSaysSo() {
		photo("http://127.0.0.1:9/none.png");
		// Polls for the toast, since it appears only once the failed download is reported back.
		waitUntil("message", () -> "图片无法下载".equals(toast()));
		assertEquals("图片无法下载", toast());
	}
}
