/*
 * Enum with a single link type constant and no data.
 */
package com.nordaren.core.model;

/**
 * 配网方式; MixLink 为声波与广播混合.
 */
public enum XmLinkType {
	MixLink
}
