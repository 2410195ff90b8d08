// Stand-in for the OpenSet ad SDK (com.kc.openset, vendor AAR, not served here): the listener the
// SDK calls for splash and banner ads.
package com.kc.openset;

public interface OSETListener {

	void onShow();

	void onError(String code, String message);

	void onClick();

	void onClose();

	void onItemError(String code, String message);
}
