/*
 * A plain data holder with public fields. An item's identity is its path alone, so two items for
 * the same file are equal whatever their other fields hold.
 */
package com.android.hmkj.entity;

import java.io.Serializable;

/**
 * One image on the device, as read from the MediaStore by ImageDataSourceUtils. Lists of it travel
 * as the Serializable extra "mImageUrl".
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;       // 图片的名字
	public String path;       // 图片的路径
	public long size;         // 图片的大小
	public int width;         // 图片的宽度
	public int height;        // 图片的高度
	public String mimeType;   // 图片的类型
	public long addTime;      // 图片的创建时间

	public ImageItem() {
	}

	/**
	 * Two items are the same image when their paths are equal, so a selection list can find and
	 * remove an item built from another query.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ImageItem)) {
			return false;
		}
		ImageItem item = (ImageItem) o;
		if (path == null) {
			return item.path == null;
		}
		return path.equals(item.path);
	}

	@Override
	public int hashCode() {
		// Hashes only the path, matching equals, so items work in hash sets and maps. Two null
		// paths are equal and both hash to 0.
		return path == null ? 0 : path.hashCode();
	}
}
