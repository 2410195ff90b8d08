/*
 * Immutable total and free size of one TF card, both as int MB.
 */
package com.nordaren.core.model;

/**
 * 一张 TF 卡: 容量与剩余 (MB).
 */
public class XmTFCard {
	private int totalSize;
	private int freeSize;

	public XmTFCard(int totalSize, int freeSize) {
		this.totalSize = totalSize;
		this.freeSize = freeSize;
	}

	public int getTotalSize() { return totalSize; }
	public int getFreeSize() { return freeSize; }
}
