// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi, not served here): the API object
// APAPIFactory makes.
package com.alipay.share.sdk.openapi;

import android.content.Intent;

public interface IAPApi {

	boolean handleIntent(Intent intent, IAPAPIEventHandler handler);

	boolean sendReq(BaseReq req);

	int getZFBVersionCode();

	boolean isZFBAppInstalled();

	boolean isZFBSupportAPI();
}
