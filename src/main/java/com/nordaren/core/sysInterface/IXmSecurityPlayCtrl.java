/*
 * Declares setters for the owner account of each camera and for the security password.
 */
package com.nordaren.core.sysInterface;

/**
 * 加密图片/录像的解密凭据.
 */
public interface IXmSecurityPlayCtrl {
	void setOwnerAccount(int cameraId, String account);

	void setSecurityPsw(String psw);
}
