// Stand-in for the OpenSet ad SDK (com.kc.openset, vendor AAR, not served here): the listener the
// SDK calls for reward-video ads.
package com.kc.openset;

public interface OSETVideoListener {

	void onLoad();

	void onVideoStart();

	void onReward(String key);

	void onShow();

	void onError(String code, String message);

	void onClick();

	void onClose(String key);

	void onVideoEnd(String key);

	void onItemError(String code, String message);
}
