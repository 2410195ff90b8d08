/*
 * Added devices arrive whole, while renames and deletions identify the camera by its id.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmDevice;

/**
 * Changes to the account's device list (bind, rename, delete).
 */
interface OnDevChangeListener {
	void onDevAdded(XmDevice device);

	void onDevRenamed(int cameraId, String name);

	void onDevDeleted(int cameraId);
}
