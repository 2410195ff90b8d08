/*
 * Captures, once per instance, the XmSystem singleton as its SysCore, the system's native bridge
 * and its logger, and stores the given camera id as deviceUid.
 */
package com.nordaren.core.sys;

import com.nordaren.core.jni.NativeBridge;
import com.nordaren.core.log.SdkLogger;

/**
 * Base of the per-device parts: the system core, the device id and the native bridge.
 */
public class BaseSystem {
	final SysCore sysCore;
	final int deviceUid;
	final NativeBridge nativeSys;
	final SdkLogger logger;

	BaseSystem(int cameraId) {
		XmSystem system = (XmSystem) XmSystem.getInstance();
		this.sysCore = system;
		this.deviceUid = cameraId;
		this.nativeSys = system.nativeApi;
		this.logger = system.logger;
	}
}
