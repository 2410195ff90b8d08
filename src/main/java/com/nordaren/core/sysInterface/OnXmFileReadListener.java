/*
 * Declares a callback that reports file-read progress as a percent.
 */
package com.nordaren.core.sysInterface;

public interface OnXmFileReadListener {
	void onFileRead(int percent);
}
