/*
 * Bridges the wifi query started by GetRemoteFileListTask to a native remote file query over the
 * task's camera and time range. The file list goes to the task's listener, or the system error
 * info does when the query returns null.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.model.XmRemoteFile;
import com.nordaren.core.model.XmWifi;
import com.nordaren.core.sysInterface.OnXmListener;

import java.util.List;

/**
 * Whatever the wifi outcome, it queries remote files for the task's camera and time range.
 */
class RemoteFileListListener implements OnXmListener
{
	final GetRemoteFileListTask task;

	RemoteFileListListener(GetRemoteFileListTask task)
	{
		this.task = task;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuc(Object info)
	{
		// Expects info to be an XmWifi; any other type throws ClassCastException here.
		this.onWifiReady((XmWifi) info);
	}

	@Override
	public void onErr(XmErrInfo info)
	{
		List<XmRemoteFile> remoteFiles = task.system.nativeApi.native_xmGetRemoteFiles(task.cameraId,
				task.startTime, task.endTime, false);

		// The native query runs even with a null listener, and its result is then dropped.
		if (task.listener == null)
		{
			return;
		}

		if (remoteFiles == null)
		{
			task.listener.onErr(task.system.xmGetErrInfo());
		} else
		{
			task.listener.onSuc(remoteFiles);
		}
	}

	public void onWifiReady(XmWifi wifi)
	{
		List<XmRemoteFile> remoteFiles = task.system.nativeApi.native_xmGetRemoteFiles(task.cameraId,
				task.startTime, task.endTime, false);

		if (task.listener == null)
		{
			return;
		}

		if (remoteFiles == null)
		{
			task.listener.onErr(task.system.xmGetErrInfo());
		} else
		{
			task.listener.onSuc(remoteFiles);
		}
	}
}
