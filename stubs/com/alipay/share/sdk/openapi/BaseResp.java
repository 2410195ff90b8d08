// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi, not served here): the Alipay
// app's answer to a request, with its error codes (compile-time constants: the app switches on
// them).
package com.alipay.share.sdk.openapi;

public abstract class BaseResp {

	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
		int ERR_UNSUPPORT = -5;
	}
}
