/*
 * Runs on a worker. It appends .jpg to the file name when missing and downloads the alarm picture
 * natively while collecting progress percentages. It then reports by the native result code.
 * Progress is replayed to the distributor only after the native call returned, and only for
 * DOWNLOAD_OK. The other outcomes reach only the caller's listener, posted to the main thread.
 */
package com.nordaren.core.sys;

import com.nordaren.core.jni.NativeBridge;
import com.nordaren.core.model.XmAlarm;
import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmAlarmDownloadListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches an alarm's picture from the camera's TF card into dirPath/fileName.jpg. The listener
 * hears that the download went through (onSuccess), then the system's OnXmAlarmDownAckListeners
 * get the progress and the end (onPos..., onSuc).
 */
class DownloadAlarmPicTask extends InfoTask {
	final String dirPath;
	final String fileName;
	final XmAlarm alarm;
	final OnXmAlarmDownloadListener listener;

	DownloadAlarmPicTask(InfoCacheManager manager, String dirPath, String fileName, XmAlarm alarm,
			OnXmAlarmDownloadListener listener) {
		super(manager);
		this.dirPath = dirPath;
		this.fileName = fileName;
		this.alarm = alarm;
		this.listener = listener;
	}

	@Override
	public void run() {
		// "a" becomes "a.jpg" and "a.jpg" stays; the check is case-sensitive, so "a.JPG" becomes
		// "a.JPG.jpg".
		String name = fileName.endsWith(".jpg") ? fileName : fileName + ".jpg";
		String dest = new File(dirPath, name).getAbsolutePath();
		// Filled by the sink during the native call and read only after that call returns.
		final List<Integer> positions = new ArrayList<>();
		int result = bridge().native_xmDownloadAlarmPic(cameraId(), alarm, dest, new NativeBridge.ProgressSink() {
			@Override
			public void onPos(int percent) {
				positions.add(percent);
			}
		});
		final SysEventDistributor distributor = ((XmSystem) manager.sysCore).distributor();
		switch (result) {
			case NativeBridge.DOWNLOAD_OK:
				post(new Runnable() {
					@Override
					public void run() {
						listener.onSuccess();
					}
				});
				// Percentages are fired in the order the sink received them, then the final true
				// result.
				for (int p : positions) {
					distributor.fireAlarmDownPos(p);
				}
				distributor.fireAlarmDownResult(true);
				break;
			case NativeBridge.DOWNLOAD_NO_PIC:
				post(new Runnable() {
					@Override
					public void run() {
						listener.onPicNotExist();
					}
				});
				break;
			case NativeBridge.DOWNLOAD_NO_TF:
				post(new Runnable() {
					@Override
					public void run() {
						listener.onTfCardNotExist();
					}
				});
				break;
			default:
				// The error is read on the worker before posting, so the posted callback gets this
				// failure's info.
				final XmErrInfo e = lastErr();
				post(new Runnable() {
					@Override
					public void run() {
						listener.onErr(e);
					}
				});
				break;
		}
	}
}
