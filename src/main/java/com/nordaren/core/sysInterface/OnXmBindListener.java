/*
 * Declares the binding outcomes: device added, a manager connect error, an add error, or the
 * device already added by another account or by this one.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmErrInfo;

public interface OnXmBindListener {
	void addedSuccess(XmDevice device);

	void onDevConnectMgrErr(String cameraId);

	void addErr(String cameraId, XmErrInfo errInfo);

	void addedByOther(String msg, String account);

	void addedBySelf(String msg, String account);
}
