/*
 * Declares how a single listener is registered to receive stream-rate reports.
 */
package com.nordaren.core.sysInterface;

/**
 * 码率统计; 传 null 取消.
 */
public interface INordaRenStreamCalculator {
	void registerOnStreamRateListener(OnStreamRateListener listener);
}
