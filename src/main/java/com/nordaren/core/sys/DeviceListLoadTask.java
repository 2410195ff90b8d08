/*
 * Background job that downloads the device list through the native layer and keeps it in
 * system.deviceList. It stamps each device with a type derived from its parameter string, then
 * passes the result of refreshTempApModeDevList to the listener. On a null list it reports the
 * system's last error instead and leaves deviceList unchanged.
 */
package com.nordaren.core.sys;

import com.nordaren.core.httpServer.DevTypeMapper;
import com.nordaren.core.model.XmDevice;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.utils.TraceLog;
import com.nordaren.utils.log.DebugLog;

import java.util.List;

class DeviceListLoadTask implements Runnable{

    final XmSystem system;
    final OnXmListener listener;

    DeviceListLoadTask(XmSystem system, OnXmListener listener) {
        this.system = system;
        this.listener = listener;
    }
    @Override
    public void run() {
        TraceLog.trace("xmGetDeviceList thread");
        List<XmDevice> devs = system.jni.native_xmGetDeviceListFromNet();
        if (devs == null) {
            system.logger.log("@xmGetDeviceList native_xmGetDeviceListFromNet devs == null errcode:" + system.xmGetErrInfo().errCode);
            listener.onErr(system.xmGetErrInfo());
        } else {
            system.logger.log("@xmGetDeviceList native_xmGetDeviceListFromNet size:" + devs.size());
            // The stored list is the same one the loop mutates, so deviceList also sees the mapped
            // types; an empty list skips the loop and still reaches onSuc.
            system.deviceList = devs;
            for (int i = 0; i < devs.size(); i++) {
                DebugLog.d("Maped", "map begin!!!!");
                int re = DevTypeMapper.mapDevType(system.deviceTypeInfo.getDevTypeMap(), devs.get(i).getmDevPara());
                devs.get(i).setmDevType(re);
                DebugLog.d("Maped","name:"+devs.get(i).getmName()+" para:"+devs.get(i).getmDevPara()+" "+devs.get(i).getmDevType());
            }

            listener.onSuc(system.refreshTempApModeDevList(devs));
        }
        system.getDeviceListTask = null;
    }
}
