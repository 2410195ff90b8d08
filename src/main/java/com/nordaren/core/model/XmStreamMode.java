/*
 * Three stream mode constants: adaptive, fluent and HD.
 */
package com.nordaren.core.model;

/**
 * 码流方式: 自适应, 流畅, 高清.
 */
public enum XmStreamMode {
	ModeAdapter, ModeFluency, ModeHd
}
