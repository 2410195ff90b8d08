/*
 * Declares one capture call that saves into dirPath under fileName and reports the outcome through
 * a listener.
 */
package com.nordaren.core.sysInterface;

/**
 * 截图; 结果为图片路径.
 */
public interface INordaRenCaptureCtrl {
	boolean xmCapture(String dirPath, String fileName, OnXmListener<String> listener);
}
