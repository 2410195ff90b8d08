// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi, not served here): a web page to
// share.
package com.alipay.share.sdk.openapi;

public class APWebPageObject implements APMediaObject {

	public String webpageUrl;
}
