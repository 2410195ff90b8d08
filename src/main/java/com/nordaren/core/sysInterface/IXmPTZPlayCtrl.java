package com.nordaren.core.sysInterface;

/**
 * 云台控制: 方向为 0 上 1 下 2 左 3 右.
 */
public interface IXmPTZPlayCtrl {
	boolean xmPtzMove(int cameraId, int direction, OnXmSimpleListener listener);
}
