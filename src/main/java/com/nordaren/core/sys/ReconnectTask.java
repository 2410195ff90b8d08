/*
 * Delayed retry step that calls reconnect again on the monitor owning the callback.
 */
package com.nordaren.core.sys;

class ReconnectTask implements Runnable {

    final ReconnectCallback callback;

    ReconnectTask(ReconnectCallback cb) {
        this.callback = cb;
    }

    @Override
    public void run() {
        callback.owner.reconnect();
    }
}
