/*
 * Declares callbacks that give the file path when recording begins and when it ends.
 */
package com.nordaren.core.sysInterface;

public interface OnXmRecordEventListener {
	void onRecordBegin(String path);

	void onRecordEnd(String path);
}
