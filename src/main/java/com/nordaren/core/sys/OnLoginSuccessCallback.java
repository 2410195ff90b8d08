/*
 * Single no-argument hook that carries no result data.
 */
package com.nordaren.core.sys;

/**
 * Run by LoginResultCallback once login and the first device list are done, before the caller's
 * listener.
 */
interface OnLoginSuccessCallback {
	void onLoginSuccess();
}
