/*
 * Declares how a listener is registered for cameras found by a LAN search.
 */
package com.nordaren.core.sysInterface;

/**
 * 局域网搜索摄像机.
 */
public interface IXmExtraBinderManager {
	void xmAddLanSearchListener(IXmOnLanSearchDevListener listener);
}
