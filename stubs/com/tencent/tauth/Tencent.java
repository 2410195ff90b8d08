// Stand-in for the QQ open SDK (com.tencent.tauth.Tencent, not served here). The QQ app is never
// installed here, so login and share answer as the SDK does then: onError through the app's
// listener on the main thread with a "QQ not installed" UiError. The session (token, openid) the
// app sets is kept per instance.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.Constants;

import org.json.JSONObject;

public class Tencent {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static synchronized Tencent createInstance(String appId, Context context) {
		// Each call makes a new instance with an empty session, unlike the SDK, which keeps one
		// instance and hands it back again for the same app id.
		return new Tencent(appId);
	}

	/**
	 * Hands a result that came back to the app's activity to the listener: RESULT_OK with a
	 * "key_response" JSON string gives onComplete, RESULT_OK without it onError, anything else
	 * onCancel. Returns false for request codes that are not the SDK's.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		if (requestCode != Constants.REQUEST_LOGIN && requestCode != Constants.REQUEST_QQ_SHARE
				&& requestCode != Constants.REQUEST_QZONE_SHARE) {
			return false;
		}
		if (listener == null) {
			return true;
		}
		if (resultCode != Activity.RESULT_OK) {
			listener.onCancel();
			return true;
		}
		String response = data == null ? null : data.getStringExtra("key_response");
		if (response == null) {
			listener.onError(new UiError(-6, "onActivityResult 返回数据为空", null));
			return true;
		}
		try {
			listener.onComplete(new JSONObject(response));
		} catch (Exception e) {
			listener.onError(new UiError(-4, "服务器返回数据格式有误!", response));
		}
		return true;
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		notInstalled(listener);
		return -1;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public void logout(Context context) {
		token.setAccessToken(null, "0");
		token.setOpenId(null);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public QQToken getQQToken() {
		return token;
	}

	private static void notInstalled(final IUiListener listener) {
		if (listener == null) {
			return;
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(Constants.ERROR_QQ_NOT_INSTALLED, Constants.MSG_QQ_NOT_INSTALLED, null));
			}
		});
	}
}
