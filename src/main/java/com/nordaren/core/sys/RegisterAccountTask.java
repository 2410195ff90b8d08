/*
 * As a Runnable, registers one account. It sends the formatted username, password, email and a
 * constant 1 to the native layer. It then reports either the system error info or success to the
 * listener, and finally clears the manager's registerThread reference.
 */
package com.nordaren.core.sys;

import com.nordaren.core.config.AppConfig;
import com.nordaren.core.sysInterface.OnXmSimpleListener;
import com.nordaren.util.TraceLog;

class RegisterAccountTask implements Runnable {

    final OnXmSimpleListener listener;

    final String username;

    final String password;

    final String email;

    final AccountManager accountManager;

    RegisterAccountTask(AccountManager accountManager, String username, String password, String email, OnXmSimpleListener onXmSimpleListener) {
        this.accountManager = accountManager;
        this.username = username;
        this.password = password;
        this.email = email;
        this.listener = onXmSimpleListener;
    }

    @Override
    public void run() {
        TraceLog.trace("xmRegisterAccount thread");
        if (!this.accountManager.nativeApi.native_xmRegisterAccount(com.nordaren.core.util.AccountNameUtil.format(this.username), this.password, this.email, 1)) {
            this.listener.onErr(this.accountManager.xmSystem.xmGetErrInfo());
        } else {
            // Logs only on success, and leaves out the password and email.
            this.accountManager.logger.log("xmRegisterAccount typeid: " + AppConfig.typeId + " username: " + com.nordaren.core.util.AccountNameUtil.format(this.username));
            this.listener.onSuc();
        }
        // Runs after either callback, so the reference stays set while the listener executes.
        this.accountManager.registerThread = null;
    }
}
