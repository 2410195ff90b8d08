/*
 * Holds the one shared selection of the image picker: a limit, the chosen images in order, and
 * listeners. addSelectedImageItem is the only path that changes the list and notifies; clear
 * empties it silently. indexOf matches by identity or equal path, so two ImageItem objects for one
 * file count as one. Only getInstance is synchronized.
 */
package com.android.hmkj.util;

import com.android.hmkj.entity.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The image picker's selection, one for the app: how many images may be chosen, the chosen
 * images and the listeners told of each change (ImageGridActivity; the grid adapter adds and
 * removes through addSelectedImageItem and asks isSelect for the check marks).
 */
public class ImagePicker {

	/** Told when an image is chosen (isAdd true) or let go (false). */
	public interface OnImageSelectedListener {
		void onImageSelected(int position, ImageItem item, boolean isAdd);
	}

	private static ImagePicker mInstance;

	/**
	 * The default is 9; setSelectLimit doesn't trim a selection that is already longer.
	 */
	private int selectLimit = 9;
	private final ArrayList<ImageItem> mSelectedImages = new ArrayList<ImageItem>();
	private final List<OnImageSelectedListener> mImageSelectedListeners = new ArrayList<OnImageSelectedListener>();

	private ImagePicker() {
	}

	public static synchronized ImagePicker getInstance() {
		if (mInstance == null) {
			mInstance = new ImagePicker();
		}
		return mInstance;
	}

	public int getSelectLimit() {
		return selectLimit;
	}

	public void setSelectLimit(int limit) {
		this.selectLimit = limit;
	}

	public int getSelectImageCount() {
		return mSelectedImages.size();
	}

	/** A copy of the chosen images, in the order they were chosen. */
	public ArrayList<ImageItem> getSelectedImages() {
		// A copy, so callers can't change the selection without going through
		// addSelectedImageItem.
		return new ArrayList<ImageItem>(mSelectedImages);
	}

	/** True when an image with this item's path is chosen. */
	public boolean isSelect(ImageItem item) {
		return indexOf(item) >= 0;
	}

	/**
	 * Chooses the image (isAdd) or lets it go, and tells the listeners. An image beyond the limit
	 * or already chosen is not added again.
	 */
	public void addSelectedImageItem(int position, ImageItem item, boolean isAdd) {
		if (item == null) {
			return;
		}
		if (isAdd) {
			// With limit 9 and nine chosen, a tenth add returns here and the listeners hear
			// nothing, so a caller that wants to show a message must compare getSelectImageCount
			// with the limit itself.
			if (indexOf(item) >= 0 || mSelectedImages.size() >= selectLimit) {
				return;
			}
			mSelectedImages.add(item);
		} else {
			int i = indexOf(item);
			if (i < 0) {
				return;
			}
			mSelectedImages.remove(i);
		}
		// Iterating a copy lets a listener remove itself during the callback without a
		// ConcurrentModificationException.
		for (OnImageSelectedListener l : new ArrayList<OnImageSelectedListener>(mImageSelectedListeners)) {
			l.onImageSelected(position, item, isAdd);
		}
	}

	/** Lets go of every chosen image (the limit and listeners stay). */
	public void clear() {
		mSelectedImages.clear();
	}

	public void addOnImageSelectedListener(OnImageSelectedListener l) {
		// A listener added twice is kept once, so it is never told twice.
		if (l != null && !mImageSelectedListeners.contains(l)) {
			mImageSelectedListeners.add(l);
		}
	}

	public void removeOnImageSelectedListener(OnImageSelectedListener l) {
		mImageSelectedListeners.remove(l);
	}

	private int indexOf(ImageItem item) {
		if (item == null) {
			return -1;
		}
		for (int i = 0; i < mSelectedImages.size(); i++) {
			ImageItem s = mSelectedImages.get(i);
			// A chosen item with a null path matches only the same object.
			if (s == item || (s.path != null && s.path.equals(item.path))) {
				return i;
			}
		}
		return -1;
	}
}
