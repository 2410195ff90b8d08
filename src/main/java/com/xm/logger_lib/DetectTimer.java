/*
 * Polls the pending timeout items kept by XmLogger and counts one check per tick for each item. An
 * item that reaches MAX_FINISH_TIME checks is reported as out of time and dropped. The timer stops
 * itself once nothing is left to watch.
 */
package com.xm.logger_lib;

import com.nordaren.util.log.DebugLog;
import com.nordaren.util.timer.BaseTimer;

final class DetectTimer extends BaseTimer {

    DetectTimer(boolean isCycle) {
        super(isCycle);
    }

    /**
     * 每次回调计数加一, 计数达到 MAX_FINISH_TIME 仍未结束的动作按超时处理; 列表为空时停止计时
     */
    @Override
    public void onTick() {

        try {
            synchronized (XmLogger.SyncDetectList)
            {
                for (int i = 0; i< XmLogger.mDetectList.size(); i++)
                {
                    XmLogger.DetectItem temp= XmLogger.mDetectList.get(i);
                    // The count rises before the check, so an item added with 0 is reported on the
                    // 15th tick: 14 becomes 15, which is not below 15.
                    temp.elapsedChecks++;

                    if (temp.logger.isDetectedNecessary()){
                        if (temp.elapsedChecks < XmLogger.MAX_FINISH_TIME){
                            continue;
                        }
                        DebugLog.log("LoginDetect","-----logOutOfTimeAction----- "+temp.hashCode()+" "+ XmLogger.mDetectList.size());
                        XmLogger.logOutOfTimeAction(temp.action, temp.logger);
                        XmLogger.mDetectList.remove(i);

                    }else {
                        // Loggers that do not need detection are dropped without being reported.
                        XmLogger.mDetectList.remove(i);
                    }

                    // Both branches removed index i, so stepping back keeps the next item from
                    // being skipped.
                    i--;
                }

                if (XmLogger.mDetectList.size()==0) {
                    stopIfStarted();
                    DebugLog.log("DetectTimer","-----stopIfStarted-----");
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
