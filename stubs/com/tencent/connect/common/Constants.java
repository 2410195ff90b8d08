// Stand-in for the QQ open SDK (com.tencent.connect.common.Constants, not served here): the
// request codes and the keys of the login reply the app reads.
package com.tencent.connect.common;

public final class Constants {

	public static final int REQUEST_LOGIN = 11101;
	public static final int REQUEST_QQ_SHARE = 10103;
	public static final int REQUEST_QZONE_SHARE = 10104;

	public static final String PARAM_ACCESS_TOKEN = "access_token";
	public static final String PARAM_EXPIRES_IN = "expires_in";
	public static final String PARAM_OPEN_ID = "openid";

	/** Error code the SDK reports when the QQ app is missing. */
	public static final int ERROR_QQ_NOT_INSTALLED = -6;
	public static final String MSG_QQ_NOT_INSTALLED = "没有安装QQ客户端，请先安装最新版QQ";

	private Constants() {
	}
}
