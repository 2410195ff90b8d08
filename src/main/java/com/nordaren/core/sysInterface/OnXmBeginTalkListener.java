/*
 * Declares the outcomes of starting a talk: success, already talking, error, no record permission,
 * or the camera already talking.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

public interface OnXmBeginTalkListener {
	void onSuc();

	void onAlreadyTalking();

	void onOpenTalkErr(XmErrInfo errInfo);

	void onNoRecordPermission();

	void onIPCIsTalking();
}
