package com.nordaren.core.model;

/**
 * Two feature action constants; the enum carries no data.
 */
public enum XmFeatureAction {
	Feature_perspectGet, Feature_PTZGuard
}
