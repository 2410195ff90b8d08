/*
 * Keeps system.lanDevices up to date from LAN search results, matching devices by UUID while
 * holding the list's own lock.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sysInterface.IXmOnLanSearchDevListener;
import com.nordaren.utils.log.LogUtil;

class LanSearchListener implements IXmOnLanSearchDevListener
{
	final XmSystem system;

	LanSearchListener(XmSystem system)
	{
		this.system = system;
	}

	@Override
	public void onSearchedLanDev(XmDevice xmDevice) {
		synchronized (system.lanDevices)
		{
			// A known UUID has its type, TCP port, gateway, IP, camera id and owner type
			// overwritten in place, and nothing is added; only unseen UUIDs are appended.
			for (XmDevice xt : system.lanDevices) {
				if (xt.getmUuid().equals(xmDevice.getmUuid())) {
					xt.setmDevType(xmDevice.getmDevType());
					xt.setmIpcTcpPort(xmDevice.getmIpcTcpPort());
					xt.setmIpcGateWay(xmDevice.getmIpcGateWay());
					xt.setmIpcIp(xmDevice.getmIpcIp());
					xt.setmCameraId(xmDevice.getmCameraId());
					xt.setmOwnerType(xmDevice.getmOwnerType());
					return;
				}
			}

			LogUtil.log("onSearchedLanDev", "lan add XmDevice ip:"+xmDevice.getmIpcIp()+" uuid "+xmDevice.getmUuid()+" cameraid:"+xmDevice.getmCameraId());
			system.lanDevices.add(xmDevice);
		}
	}
}
