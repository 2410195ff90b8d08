/*
 * Default ILogger: every phase just records arguments and keeps only those keyed "log" in a
 * timestamped text buffer. Finishing stores the exception flag and always reports success.
 * Subclasses extend paramCached for their own keys and override toJson, which here yields an empty
 * object.
 */
package com.xm.logger_lib.logger;

import com.xm.logger_lib.LogArg;
import com.nordaren.util.TimeUtil;

import org.json.JSONObject;

/**
 *
 * ILogger 基类
 *
 */
public class BaseLogger implements ILogger {

    protected boolean isActionException =false;
    protected boolean isOutTimeActon =false;
    protected StringBuilder mLogBuilder =new StringBuilder();

    public BaseLogger(){
        mLogBuilder =new StringBuilder();
        // The buffer holds a line break before any entry.
        mLogBuilder.append("\r\n");
    }

    protected void paramCached(LogArg... args){
        for (LogArg temp: args) if (temp.key.toLowerCase().equals("log")) {
            // Each "log" argument, matched case-insensitively, becomes one line such as
            // time#connect followed by CRLF, where time comes from TimeUtil.getCurrentTimeStr.
            mLogBuilder.append(TimeUtil.getCurrentTimeStr()).append("#").append(temp.value).append("\r\n");
        }
    }

    /**
     * 初始化并开始一个action日志，
     * @param args

     */
    @Override
    public void logBegin(LogArg...args) {
        paramCached(args);
    }

    /**
     * 初始化并开始一个action日志
     * @param args

     */
    @Override
    public void logBeginWithFinishTimer(LogArg... args) {
        paramCached(args);
    }

    /**
     * 记录一个action中途的操作
     * @param args
     */
    @Override
    public void logProcessing(LogArg... args) {
        paramCached(args);
    }
    /**
     *  结束一个action日志
     * @param isActionException action是否异常
     * @param args
     * @return true log本次action所有数据成功
     */
    @Override
    public boolean logFinish(boolean isActionException, LogArg...args) {
        paramCached(args);
        // Stored after the final arguments are recorded; each later finish overwrites it.
        this.isActionException =isActionException;
        return true;
    }

    /**
     * 获取所有日志数据
     * @return
     */
    public String getLogStrs(){
        return mLogBuilder.toString();
    }

    @Override
    public JSONObject toJson() {
        return new JSONObject();
    }

    @Override
    public boolean isNeedUpload() {
        // A finished action is worth uploading when it failed or timed out.
        return isActionException|| isOutTimeActon;
    }

    public boolean isActionException() {
        return isActionException;
    }

    public boolean isOutTimeActon() {
        return isOutTimeActon;
    }

    @Override
    public void setIsOutTimeAction(){
        isOutTimeActon =true;
    }

    @Override
    public boolean isDetectedNecessary(){
        // Always true here, so DetectTimer keeps watching every logger until its timeout unless a
        // subclass overrides this.
        return true;
    }
}
