/*
 * Passes TaskExecutor log messages to the system logger, dropping them while system.logger is
 * null.
 */
package com.nordaren.core.sys;

import com.nordaren.utils.executor.TaskExecutor;

class SdkLogForwarder implements TaskExecutor.LogListener {

    final XmSystem system;

    SdkLogForwarder(XmSystem system) {
        this.system = system;
    }

    @Override

    public void onLog(String message) {
        if (system.logger != null) {
            system.logger.log(message);
        }
    }
}
