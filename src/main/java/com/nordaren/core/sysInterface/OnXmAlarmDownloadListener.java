/*
 * Declares callbacks for alarm download success, an error, a missing picture or a missing TF card.
 */
package com.nordaren.core.sysInterface;

import com.nordaren.core.model.XmErrInfo;

public interface OnXmAlarmDownloadListener {
	void onSuccess();

	void onErr(XmErrInfo errInfo);

	void onPicNotExist();

	void onTfCardNotExist();
}
