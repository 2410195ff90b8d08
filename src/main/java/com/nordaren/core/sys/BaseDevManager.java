/*
 * Holds what each per-camera manager needs: the camera id it was built for, the XmSystem singleton
 * and that system's native bridge, all fixed at construction.
 */
package com.nordaren.core.sys;

import com.nordaren.core.jni.NativeBridge;

/**
 * Base of the per-camera managers (talk): the camera id, the native bridge and the system.
 */
public class BaseDevManager {
	final NativeBridge nativeApi;
	final int cameraId;
	final XmSystem xmSystem;

	BaseDevManager(int cameraId) {
		this.cameraId = cameraId;
		this.xmSystem = (XmSystem) XmSystem.getInstance();
		this.nativeApi = xmSystem.nativeApi;
	}
}
