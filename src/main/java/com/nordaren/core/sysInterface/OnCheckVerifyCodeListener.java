/*
 * Declares callbacks for the result of a verification-code check or for its error.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

public interface OnCheckVerifyCodeListener {
	void onCheckResult(boolean right);

	void onErr(XmErrInfo errInfo);
}
