/*
 * Declares the start result: a main-stream flag with the operation and play ids, or an error.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

public interface OnXmStartResultListener {
	void onStartSuc(boolean isMain, int opId, int playId);

	void onStartErr(XmErrInfo errInfo);
}
