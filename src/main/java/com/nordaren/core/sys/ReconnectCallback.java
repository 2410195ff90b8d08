/*
 * Outcome handler for one reconnect attempt: success clears the owner's disconnectTime, and
 * failure posts a ReconnectTask to the main handler one second later.
 */
package com.nordaren.core.sys;

import com.nordaren.core.model.XmErrInfo;
import com.nordaren.core.sysInterface.OnXmSimpleListener;

class ReconnectCallback implements OnXmSimpleListener {


    final MgrConnectMonitor owner;

    ReconnectCallback(MgrConnectMonitor controller) {
        this.owner = controller;
    }

    @Override
    public void onSuc() {
        owner.disconnectTime = 0;
    }

    @Override
    public void onErr(XmErrInfo errInfo) {
        owner.mainHandler.postDelayed(new ReconnectTask(this), 1000);
    }
}
