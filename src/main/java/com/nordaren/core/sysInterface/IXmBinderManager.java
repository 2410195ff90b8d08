/*
 * Declares the camera-adding workflow. A listener set with setOnBindListener takes the binding
 * outcomes. The begin methods start work from Wi-Fi credentials in several modes, and pause,
 * continue and exit control that work. startBind binds a device by its uuid.
 */
package com.nordaren.core.sysInterface;

import android.content.Context;

import com.nordaren.core.model.XmLinkType;

/**
 * 添加摄像机: 配网 (把 Wi-Fi 发给摄像机), 搜索, 绑定到当前账号.
 */
public interface IXmBinderManager {
	void setOnBindListener(OnXmBindListener listener);

	void beginApWork(Context context, String ssid, String password);

	void beginJustConfigWifi(Context context, String ssid, String password);

	void beginWork(Context context, String ssid, String password, XmLinkType xmLinkType);

	void beginWork(Context context, String ssid, String password);

	void beginLanWork(Context context, String ssid, String password);

	void beginBoYunWork(Context context, String ssid, String password);

	void pauseWork();

	void continueWork();

	void exitSendWork();

	void exitSearchWork();

	void exitAllWork();

	void startBind(String uuid);
}
