/*
 * Checks the old password, then writes the encryption setting and the new password to the camera,
 * caching the encryption only if both writes succeed.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmAccount;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.model.XmEncryption;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

/**
 * Turns the camera's video encryption on or off. The old password must match the one set before
 * (the account's password while none was set).
 */
class SetEncryptionTask extends InfoTask {
	final String newPwd;
	final XmEncryption encryption;
	final XmAccount account;
	final XmDevice device;
	final String oldPwd;
	final OnXmSimpleListener listener;

	SetEncryptionTask(InfoCacheManager manager, String newPwd, XmEncryption encryption, XmAccount account,
			XmDevice device, String oldPwd, OnXmSimpleListener listener) {
		super(manager);
		this.newPwd = newPwd;
		this.encryption = encryption;
		this.account = account;
		this.device = device;
		this.oldPwd = oldPwd;
		this.listener = listener;
	}

	@Override
	public void run() {
		Object current = bridge().native_ipc_getConfig(device.getmCameraId(), "encryptionPsw");
		// Any non-String result, null included, falls back to the account password; for example, a
		// stored "abc" with oldPwd "abd" fails the check.
		String expected = current instanceof String ? (String) current : account.getmPsw();
		// A null expected value skips the check, so any oldPwd passes.
		if (expected != null && !expected.equals(oldPwd)) {
			err(listener, new XmErrInfo(168L, 104L, "password error"));
			return;
		}
		// Short-circuit order: if the encryption write fails, the password is never sent; if only
		// the password write fails, the encryption is already on the camera but not cached.
		if (!bridge().native_ipc_setConfig(device.getmCameraId(), "encryption", encryption)
				|| !bridge().native_ipc_setConfig(device.getmCameraId(), "encryptionPsw", newPwd)) {
			err(listener, lastErr());
			return;
		}
		manager.configInfo.setEncryption(encryption);
		suc(listener);
	}
}
