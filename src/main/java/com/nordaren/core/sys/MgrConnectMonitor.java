/*
 * Watches Android network broadcasts and the system's Mgr connection state, and drives
 * reconnection. startMonitoring registers a MgrStateListener with XmSystem and a receiver for
 * three network actions. The receiver calls checkMgrConnection on tracked link transitions, and
 * the state listener calls reconnect after a disconnect for a non-local account. A failed
 * reconnect is retried through ReconnectCallback on the main-thread handler until the connection
 * returns or the 60-second limit is reached; stopMonitoring undoes both registrations.
 */
package com.nordaren.core.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;
import com.nordaren.utils.NetworkHelper;
import com.nordaren.utils.handler.WeakHandler;
import com.nordaren.utils.log.DebugLog;

public class MgrConnectMonitor {

    private boolean registered = false;

    XmSystem xmSystem;
    private OnXmMgrConnectStateChangeListener connectListener = new MgrStateListener(this);
    /**
     * Time of the last observed disconnect in milliseconds, or 0 while connected; set and reset by
     * MgrStateListener and ReconnectCallback.
     */
    long disconnectTime = 0;
    /**
     * Time of the last reconnect call that passed the one-second throttle.
     */
    private long lastCheckTime = 0;

    /**
     * Main-looper handler that ReconnectCallback uses to post delayed retries.
     */
    WeakHandler<MgrConnectMonitor> mainHandler;

    private NetworkHelper networkHelper;
    // 0: not yet known, 1: connected, 2: disconnected
    private int lastNetState = 0;
    /**
     * Mobile and wifi states use the same 0/1/2 encoding as lastNetState; starting at 0 means the
     * first broadcast only records state and never triggers a check.
     */
    private int lastMobileState = 0;
    private int lastWifiState = 0;
    private Context context;

    public MgrConnectMonitor(Context c){
        this.context = c;
        networkHelper = new NetworkHelper(c);
        xmSystem = (XmSystem)XmSystem.getInstance();
        mainHandler = new WeakHandler<>(this, Looper.getMainLooper());
    }

    public void startMonitoring(){
        xmSystem.registerOnMgrConnectChangeListener(connectListener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(networkReceiver, intentFilter);
        registered = true;
    }

    /**
     * A repeat call, or a call before startMonitoring, unregisters nothing.
     */
    public void stopMonitoring(){
        if (registered){
            xmSystem.unregisterOnMgrConnectChangeListener(connectListener);
            context.unregisterReceiver(networkReceiver);
        }
        registered = false;
    }

    /**
     * 监听网络状态变化广播接收者
     */
    private NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

    /**
     * A call within 1000 ms of the previous passing call returns at once. Example: with a
     * disconnect at t=0 and each failure retried one second later, a call at t=60000 or later
     * while still disconnected sends the timeout broadcast and returns without reconnecting. Since
     * no callback is posted then, the retry chain ends.
     */
    final void reconnect() {
        if (System.currentTimeMillis() - lastCheckTime < 1000)//防止连续触发
            return;
        lastCheckTime = System.currentTimeMillis();
        // A disconnectTime of 0 means no disconnect is pending, so the timeout branch is skipped.
        if (disconnectTime != 0 && !xmSystem.isXmMgrConnected() && System.currentTimeMillis() - disconnectTime >= 60000) {
            context.sendBroadcast(new Intent(
                    "com.showmo.mgr.connect.outtime"));
            return;
        }
        xmSystem.reconnectMgr(new ReconnectCallback(this));
    }

    private class NetworkChangeReceiver extends BroadcastReceiver{
        // 接受广播后执行的操作
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                DebugLog.d("NetWorkChange", "==CHANGED_ACTION=== " + networkHelper.isNetConnected() + " "
                        + networkHelper.isMobileConnected());
                // Checks fire on transitions only: the combined flag going from 1 to disconnected,
                // or becoming connected after 2 while mobile was last seen connected.
                if (networkHelper.isNetConnected()) {
                    if (lastNetState == 2
                            && lastMobileState == 1) {
                        xmSystem.checkMgrConnection();
                    }
                    lastNetState = 1;
                } else {
                    if (lastNetState == 1) {
                        xmSystem.checkMgrConnection();
                    }
                    lastNetState = 2;
                }
                // Losing a previously connected mobile link triggers its own check, even if the
                // combined flag fired above, so one broadcast can call checkMgrConnection twice.
                if (networkHelper.isMobileConnected()) {
                    lastMobileState = 1;
                } else {
                    if (lastMobileState == 1) {
                        xmSystem.checkMgrConnection();
                    }
                    lastMobileState = 2;
                }
            }else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                DebugLog.d("NetWorkChange", "==WIFI_STATE_CHANGED_ACTION=== " + networkHelper.isWifiEnabled() + " "
                        + networkHelper.getWifiState());
                // Wifi being disabled after having been enabled triggers a check; enabling it only
                // records the state.
                if (networkHelper.isWifiEnabled()) {
                    lastWifiState = 1;
                } else {
                    if (lastWifiState == 1) {
                        xmSystem.checkMgrConnection();
                    }
                    lastWifiState = 2;
                }
            }else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = manager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = manager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // A null NetworkInfo counts as disconnected, as do the DISCONNECTED and UNKNOWN
                // states; every other state counts as up.
                boolean isWifiDisconnected = (wifiNetInfo == null || (wifiNetInfo != null &&
                        (wifiNetInfo.getState()
                        == NetworkInfo.State.DISCONNECTED || (wifiNetInfo.getState()
                        == NetworkInfo.State.UNKNOWN))));
                boolean isMobileDisconnected = (mobNetInfo == null || (mobNetInfo != null &&
                        (mobNetInfo.getState()
                        == NetworkInfo.State.DISCONNECTED || (mobNetInfo.getState()
                        == NetworkInfo.State.UNKNOWN))));
                DebugLog.d("NetWorkChange",
                        "===xmMgrDisconnectOld isWifiDisconnected:" + isWifiDisconnected + " isMobileDisconnected:"
                                + isMobileDisconnected);

                if (isWifiDisconnected && isMobileDisconnected) {//wifi和数据连接均断开时 检测连接情况
                    xmSystem.checkMgrConnection();
                }
            }
        }
    }
}
