/*
 * As a Runnable, performs one account-existence lookup. It formats the username, asks the native
 * layer, sends the listener either an error or a Boolean, logs, and then clears the manager's
 * checkAccountThread reference.
 */
package com.nordaren.core.sys;

import com.nordaren.core.config.AppConfig;
import com.nordaren.core.sysInterface.OnXmListener;
import com.nordaren.util.TraceLog;

class CheckAccountExistTask implements Runnable {
    
    final String username;
    
    final OnXmListener listener;

    final AccountManager accountManager;

    CheckAccountExistTask(AccountManager accountManager, String username, OnXmListener onXmListener) {
        this.accountManager = accountManager;
        this.username = username;
        this.listener = onXmListener;
    }

    @Override
    public void run() {
        TraceLog.trace("xmCheckAccountExist thread");
        // null means the native call failed
        Boolean exists = this.accountManager.nativeApi.native_xmCheckAccountExist(com.nordaren.core.util.AccountNameUtil.format(this.username));
        if (exists == null) {
            this.listener.onErr(this.accountManager.xmSystem.xmGetErrInfo());
        } else if (exists.booleanValue()) {
            this.listener.onSuc(Boolean.valueOf(true));
        } else {
            this.listener.onSuc(Boolean.valueOf(false));
        }
        this.accountManager.logger.log("xmCheckAccountExist typeid: " + AppConfig.typeId + " username: " + com.nordaren.core.util.AccountNameUtil.format(this.username));
        // This runs after the listener callback, so the reference is still set while the callback
        // executes.
        this.accountManager.checkAccountThread = null;
    }
}
