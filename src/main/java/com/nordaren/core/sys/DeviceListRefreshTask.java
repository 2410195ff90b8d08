/*
 * Background refresh of the device list, with the same steps as the initial load. It fetches the
 * list natively, stores it in system.deviceList, maps each device's type through DevTypeMapper,
 * then reports refreshTempApModeDevList(devs). A failure reports the last error and keeps the
 * previous deviceList.
 */
package com.nordaren.core.sys;

import com.nordaren.core.httpServer.DevTypeMapper;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.TraceLog;
import com.nordaren.utils.log.DebugLog;

import java.util.List;

class DeviceListRefreshTask implements Runnable {

    final XmSystem system;
    final OnXmListener listener;

    DeviceListRefreshTask(XmSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        TraceLog.trace("xmRefreshDeviceList thread");
        List<XmDevice> devs = system.jni.native_xmGetDeviceListFromNet();
        if (devs == null) {
            system.logger.log("@xmRefreshDeviceList native_xmGetDeviceListFromNet devs == null errcode:" + system.xmGetErrInfo().errCode);
            listener.onErr(system.xmGetErrInfo());
        } else {
            system.logger.log("@xmRefreshDeviceList native_xmGetDeviceListFromNet size:" + devs.size());
            system.deviceList = devs;


            for (int i = 0; i < devs.size(); i++) {
                // The type comes from matching the device's parameter string against the type map
                // in system.deviceTypeInfo, and the result overwrites the device's stored type in
                // place.
                int re = DevTypeMapper.mapDevType(system.deviceTypeInfo.getDevTypeMap(), devs.get(i).getmDevPara());
                devs.get(i).setmDevType(re);

                DebugLog.d("Maped","name:"+devs.get(i).getmName()+" para:"+devs.get(i).getmDevPara()+" "+devs.get(i).getmDevType());
            }


            listener.onSuc(system.refreshTempApModeDevList(devs));
        }
        // Only refreshDeviceListTask is cleared here; getDeviceListTask is cleared by the load
        // job.
        system.refreshDeviceListTask = null;
    }
}
