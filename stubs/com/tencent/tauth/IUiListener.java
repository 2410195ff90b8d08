// Stand-in for the QQ open SDK (com.tencent.tauth, not served here): the callback of login, share
// and user-info calls, with the three methods the app implements.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
