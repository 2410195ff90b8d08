// Stand-in for the QQ open SDK (com.tencent.connect.auth.QQToken, not served here): the app id and
// the session (access token, expiry, openid) of one Tencent instance.
package com.tencent.connect.auth;

public class QQToken {

	private final String appId;
	private String accessToken;
	private long expireTimeMillis;
	private String openId;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	/** expiresIn is the lifetime in seconds, as the login reply gives it. */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		long seconds = 0;
		try {
			seconds = Long.parseLong(expiresIn);
		} catch (Exception e) {
			seconds = 0;
		}
		expireTimeMillis = accessToken == null ? 0 : System.currentTimeMillis() + seconds * 1000L;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public boolean isSessionValid() {
		return accessToken != null && accessToken.length() > 0 && System.currentTimeMillis() < expireTimeMillis;
	}
}
