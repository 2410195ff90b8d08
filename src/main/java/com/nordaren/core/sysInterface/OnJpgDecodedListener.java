/*
 * Declares a callback that gives a decoded JPEG path and a success flag.
 */
package com.nordaren.core.sysInterface;

public interface OnJpgDecodedListener {
	void onJpgDecoded(String path, boolean suc);
}
