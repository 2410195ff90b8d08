/*
 * Tracks the initialisation action: when init and location lookup began and ended, the previous
 * and current location, the server code and the manager IP. It also keeps the error statistics and
 * log text from its parent classes. Its finish succeeds only after both the init end and the
 * location end have been seen, so XmLogger keeps the logger and its timeout watch until then.
 * toJson and toString expose the same state for upload and for reading.
 */
package com.xm.logger_lib.logger;

import com.xm.logger_lib.LogArg;
import com.nordaren.util.TimeUtil;
import com.nordaren.util.log.DebugLog;

import java.util.Map;

import org.json.JSONObject;

public class InitLogger extends ErrStatisticsLogger {
    private long InitBeginTime;
    private long InitEndTime;
    private long LocationBeginTime;
    private long LocationEndTime;
    /**
     * Text fields start as empty strings, so toJson and toString write a value even if the
     * matching argument never arrives.
     */
    private String InitLastLocation ="";
    private String InitCurLocation ="";
    private String InitServercode ="";
    private String InitMgrIp ="";

    /**
     * Set by the "initend" and "locationend" arguments; together they decide whether logFinish
     * succeeds.
     */
    private boolean isInited;
    private boolean isLocationed;

    @Override
    public JSONObject toJson(){
        JSONObject object =new JSONObject();
        try {
            object.put("InitBeginTime",InitBeginTime);
            object.put("InitEndTime",InitEndTime);
            object.put("LocationBeginTime",LocationBeginTime);
            object.put("LocationEndTime",LocationEndTime);
            object.put("InitLastLocation",InitLastLocation);
            object.put("InitCurLocation",InitCurLocation);
            object.put("InitServercode",InitServercode);
            object.put("InitMgrIp",InitMgrIp);
            object.put("isInited",isInited);
            object.put("isLocationed",isLocationed);

            object.put("errTimes",errTimes);
            object.put("errs",getPercentJson());
            object.put("exception", isActionException);
            object.put("log",getLogStrs());
            object.put("isOutofTimeAction", isOutTimeActon);

        }catch (Exception e){
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String toString() {
        StringBuilder builder =new StringBuilder();
        builder.append("init action ");
        // Times that were never set are still 0 when passed to TimeUtil.formatTime.
        builder.append("InitBeginTime:").append(TimeUtil.formatTime(InitBeginTime)).append("\r\n");
        builder.append("InitEndTime:").append(TimeUtil.formatTime(InitEndTime)).append("\r\n");
        builder.append("LocationBeginTime:").append(TimeUtil.formatTime(LocationBeginTime)).append("\r\n");
        builder.append("LocationEndTime:").append(TimeUtil.formatTime(LocationEndTime)).append("\r\n");
        builder.append("InitLastLocation:").append(InitLastLocation).append("\r\n");
        builder.append("InitCurLocation:").append(InitCurLocation).append("\r\n");
        builder.append("InitServercode:").append(InitServercode).append("\r\n");
        builder.append("InitMgrIp:").append(InitMgrIp).append("\r\n");

        // Lists the shares computed at finish; before logFinish the map is empty.
        for (Map.Entry<Integer,Float> temp :errPercent.entrySet()){
            builder.append("errcode:").append(temp.getKey()).append("--");
            builder.append("percent:").append(temp.getValue()).append("\r\n");
        }

        builder.append("log:").append(getLogStrs());
        return builder.toString();
    }

    @Override
    protected  synchronized void paramCached(LogArg...args){

        super.paramCached(args);

        for (LogArg temp : args){
            // Keys are lowercased first, so "initEnd" and "INITEND" both count; arguments with
            // other keys are left to the parent classes.
            switch (temp.key.toLowerCase()){
                case   "initbegin":
                    InitBeginTime = System.currentTimeMillis();
                    break;
                // Each end key only records the time and the flag; it does not check that the
                // matching begin came first.
                case   "initend":
                    InitEndTime = System.currentTimeMillis();
                    isInited =true;
                    break;
                case   "locationbegin":
                    DebugLog.log("initloger","locationbegin---- ");
                    LocationBeginTime = System.currentTimeMillis();
                    break;
                case   "locationend":
                    DebugLog.log("initloger","locationend---- ");
                    LocationEndTime = System.currentTimeMillis();
                    isLocationed =true;
                    break;
                case   "lastlocation":
                    InitLastLocation = temp.value;
                    break;
                case   "curlocation":
                    InitCurLocation = temp.value;
                    break;
                case   "servercode":
                    InitServercode = temp.value;
                    break;
                case   "mgrip":
                    InitMgrIp = temp.value;
                    break;
            }
        }

    }

    @Override
    public boolean isNeedUpload() {
        // Unlike the base rule, a failed init is not uploaded on its own; only a timeout makes it
        // uploadable.
        return isOutTimeActon;
    }

    @Override
    public void logBegin(LogArg... args) {
        DebugLog.log("initloger","logBegin---- ");
        super.logBegin(args);
        // Set after the arguments are recorded, so it replaces any time stored by an "initbegin"
        // argument in the same call.
        InitBeginTime = System.currentTimeMillis();
    }

    @Override
    public synchronized boolean logFinish(boolean isActionException, LogArg... args) {
        super.logFinish(isActionException, args);
        DebugLog.log("initloger","logFinish "+ isInited +" "+ isLocationed);
        // Returning false makes XmLogger skip the appenders and keep the logger mapped; a later
        // logFinish call can still succeed once both flags are set.
        return isInited&& isLocationed;
    }
}
