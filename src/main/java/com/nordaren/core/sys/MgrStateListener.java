/*
 * Connection-state listener owned by MgrConnectMonitor. A disconnect stamps disconnectTime and,
 * for a logged-in non-local account, starts reconnect; a connect clears disconnectTime.
 */
package com.nordaren.core.sys;

import com.nordaren.core.sysInterface.OnXmMgrConnectStateChangeListener;

class MgrStateListener implements OnXmMgrConnectStateChangeListener {

    final MgrConnectMonitor owner;

    MgrStateListener(MgrConnectMonitor controller) {
        this.owner = controller;
    }

    @Override
    public void onChange(boolean bConnected) {
        if (!bConnected) {
            owner.disconnectTime = System.currentTimeMillis();
            // No reconnect is attempted without a current account or for a local one.
            if (owner.xmSystem.xmGetCurAccount() != null && !owner.xmSystem.xmGetCurAccount().isLocal()) {
                owner.reconnect();
            }
        } else {
            owner.disconnectTime = 0;
        }
    }

}
