/*
 * Immutable result of checking an alarm image: the security type, whether the check passed, and an
 * error code. Which of these fields matter depends on the security type.
 */
package com.nordaren.core.model;

/**
 * 报警图片检查结果: securityType 0 为未加密; 加密时 checkRet 为解密是否成功, 否则 decriptErrCode
 * (100001/100002 账号认证错误, 100003/100004 密码错误).
 */
public class XmJpgCheckAck {
	private int securityType;
	private boolean checkRet;
	private int decriptErrCode;

	public XmJpgCheckAck(int securityType, boolean checkRet, int decriptErrCode) {
		this.securityType = securityType;
		this.checkRet = checkRet;
		this.decriptErrCode = decriptErrCode;
	}

	public int getSecurityType() { return securityType; }
	public boolean isCheckRet() { return checkRet; }
	public int getDecriptErrCode() { return decriptErrCode; }
}
