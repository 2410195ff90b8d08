// Stand-in for the QQ open SDK (com.tencent.connect.UserInfo, not served here): reads the signed-in
// user's profile. Without a valid QQ session (none can be made here, QQ is not installed) it
// answers onError on the main thread, as the SDK does for a missing token.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		if (listener == null) {
			return;
		}
		final boolean valid = token != null && token.isSessionValid();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Even a valid session ends in onError here, where the SDK's UserInfo would pass
				// the fetched profile to onComplete.
				if (!valid) {
					listener.onError(new UiError(-7, "请先登录", null));
				} else {
					// The profile comes from QQ's servers, which cannot be reached here.
					listener.onError(new UiError(-3, "网络异常，请检查网络连接", null));
				}
			}
		});
	}
}
