/*
 * Starts a remote file query for one camera and time range by first requesting the camera's wifi
 * info. RemoteFileListListener runs the actual file query from either wifi callback.
 */
package com.nordaren.core.sys;

import android.text.format.Time;

import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.ThreadUtil;

class GetRemoteFileListTask implements Runnable
{
	final XmSystem system;

	final int cameraId;

	final Time startTime;

	final Time endTime;

	final OnXmListener listener;

	GetRemoteFileListTask(XmSystem system, int cameraId, Time start, Time end, OnXmListener listener)
	{
		this.system = system;
		this.cameraId = cameraId;
		this.startTime = start;
		this.endTime = end;
		this.listener = listener;
	}

	@Override
	public void run()
	{
		ThreadUtil.setThreadName("xmGetRemoteDeviceListFromNet thread");
		system.xmGetInfoManager(cameraId)
				.xmGetWifi(new RemoteFileListListener(GetRemoteFileListTask.this));
		// Cleared as soon as xmGetWifi returns, whether or not its callback has fired yet.
		system.remoteFileListTask = null;
	}

}
