/*
 * Reads the tfCard config as a list of cards, stores it in configInfo and posts the same list to
 * the listener; a null read posts the last native error.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmTFCard;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.List;

/**
 * 从摄像机读TF 卡, 记入缓存后回调.
 */
class GetTfCardTask extends InfoTask {
	final OnXmListener<List<XmTFCard>> listener;

	GetTfCardTask(InfoCacheManager manager, OnXmListener<List<XmTFCard>> listener) {
		super(manager);
		this.listener = listener;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		Object value = bridge().native_ipc_getConfig(cameraId(), "tfCard");
		if (value == null) {
			err(listener, lastErr());
			return;
		}
		// The cast is unchecked, so element types are not verified here, only when the list's
		// items are used.
		List<XmTFCard> raw = (List<XmTFCard>) value;
		manager.configInfo.setTfCard(raw);
		suc(listener, raw);
	}
}
