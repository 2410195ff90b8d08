// Stand-in for the Alipay share SDK (com.alipay.share.sdk.openapi, not served here): the content
// object carried by an APMediaMessage.
package com.alipay.share.sdk.openapi;

public interface APMediaObject {
}
