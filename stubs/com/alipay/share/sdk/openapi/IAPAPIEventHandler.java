// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi, not served here): receives the
// requests and answers the Alipay app hands back to the app.
package com.alipay.share.sdk.openapi;

public interface IAPAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
