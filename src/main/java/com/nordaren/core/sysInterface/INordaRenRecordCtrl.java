/*
 * Declares recording control: start into a directory and file name, stop with a String result sent
 * to a listener, query state, and manage event listeners.
 */
package com.nordaren.core.sysInterface;

public interface INordaRenRecordCtrl {
    boolean xmRecord(String dirPath, String fileName);

    void xmStopRecord(OnXmListener<String> onXmListener);

    boolean isRecording();

    boolean reigsterOnXmRecordEventListener(OnXmRecordEventListener onXmRecordEventListener);

    boolean unregisterOnXmRecordEventListener(OnXmRecordEventListener onXmRecordEventListener);
}
