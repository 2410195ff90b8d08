/*
 * Static entry point that creates one logger per action and feeds it begin, processing and finish
 * arguments. It hands finished or timed-out loggers to every registered appender. mActionLoggers
 * maps each action to its current logger under SyncActionLock. mDetectList, guarded by
 * SyncDetectList, holds the actions under timeout watch and is read by DetectTimer. Calls go
 * logBegin or logBeginWithFinishTimer first, then any number of logProcessing, then logFinish;
 * calls for an action with no logger do nothing.
 */
package com.xm.logger_lib;

import com.xm.logger_lib.appender.DefaultLoggerAppender;
import com.xm.logger_lib.appender.ILoggerAppender;
import com.xm.logger_lib.logger.AddDevLogger;
import com.xm.logger_lib.logger.ILogger;
import com.xm.logger_lib.logger.InitLogger;
import com.xm.logger_lib.logger.LoginLogger;
import com.xm.logger_lib.logger.PlaybackLogger;
import com.xm.logger_lib.logger.RealplayLogger;
import com.nordaren.util.log.DebugLog;
import com.nordaren.util.timer.BaseTimer;

import java.util.ArrayList;
import java.util.HashMap;

public class XmLogger {
    /**
     * Number of DetectTimer ticks an action may stay unfinished before it is reported as out of
     * time.
     */
    public final static int MAX_FINISH_TIME = 15;

    private static ArrayList<ILoggerAppender> mAppenders =new ArrayList<>();

    static {
        // Registered when the class loads, so every report reaches this appender unless it is
        // removed.
        mAppenders.add(new DefaultLoggerAppender());
    }

    /*=========================================
    *
    *add listener
    *
    =========================================*/
    public static void addAppender(ILoggerAppender appender){
        mAppenders.add(appender);
    }

    public static void removeAppender(ILoggerAppender appender){
        mAppenders.remove(appender);
    }

    /**
     * Flags the logger as out of time and appends it. The logger stays in mActionLoggers, so a
     * later logFinish for the same action still finds it. DetectTimer calls this while it holds
     * SyncDetectList.
     */
    static void logOutOfTimeAction(LogAction action,ILogger logger){
        if (logger!=null)
            try {
                logger.setIsOutTimeAction();
                XmLogger.appenderLogger(action,logger);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
    }

    /*=========================================
    *
    *for producer
    *
    ========================================*/

    private static HashMap<LogAction,ILogger> mActionLoggers =new HashMap<>();

    private static final Object SyncActionLock =new Object();

    public static class DetectItem{
        LogAction action;
        ILogger logger;
        /**
         * Ticks counted by DetectTimer since the item was added; compared with MAX_FINISH_TIME.
         */
        int elapsedChecks;


        DetectItem(LogAction action, ILogger logger) {
            this.action = action;
            this.logger = logger;
            this.elapsedChecks =0;
        }
    }

    /**
     * One shared repeating timer for all watched actions; it is started on demand and stops itself
     * once mDetectList is empty.
     */
    private static BaseTimer mDetectTime = new DetectTimer(true);
    static ArrayList<DetectItem> mDetectList =new ArrayList<>();
    final static Object SyncDetectList =new Object();


    /**
     * 开始一个动作 //可以启动该动作的超时监测, 需要调用 logFinish结束超时监测
     * @param action //动作
     * @param args //参数
     */
    public static void logBeginWithFinishTimer(LogAction action,LogArg... args){
        try {
            // logBegin runs first so the lookup below gets the fresh logger it just created.
            logBegin(action,args);

            ILogger logger =null;
            synchronized (SyncActionLock) {
                logger = mActionLoggers.get(action);
            }

            if (logger!=null){
                synchronized (SyncDetectList)
                {
                    // Any earlier watch for the same action is removed, so each action has at most
                    // one item and its count restarts at 0 when the action begins again.
                    for (int i =0;i<mDetectList.size();i++){
                        if (mDetectList.get(i).action==action){
                            mDetectList.remove(i);
                            i--;
                        }
                    }
                    DetectItem temp =new DetectItem(action,logger);
                    DebugLog.log("LoginDetect","-----logOutOfTimeAction--begin--- "+temp.hashCode());
                    mDetectList.add(temp);

                    // The timer is started only when idle; a running timer picks up the new item
                    // on its next tick.
                    if (!mDetectTime.isStarted()){
                        mDetectTime.start(1000,true);
                    }
                }

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 开始一个动作
     * @param args //参数
     */
    public static void logBegin(LogAction action,LogArg... args){
        try {
            synchronized (SyncActionLock) {
                // Each begin replaces the previous logger for the action and drops it without
                // appending. An action without a case here gets no new logger, and whatever is
                // already mapped, if anything, receives the call.
                switch (action) {
                    case Login:
                        mActionLoggers.put(action,new LoginLogger());
                        break;
                    case Realplay:
                        mActionLoggers.put(action,new RealplayLogger());
                        break;
                    case Playback:
                        mActionLoggers.put(action,new PlaybackLogger());
                        break;
                    case AddDev:
                        mActionLoggers.put(action,new AddDevLogger());
                        break;
                    case Init:
                        mActionLoggers.put(action,new InitLogger());
                        break;
                }
            }

            ILogger logger =null;
            synchronized (SyncActionLock) {
                logger = mActionLoggers.get(action);
            }

            if (logger!=null)
                logger.logBegin(args);

        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * 过程中的日志 注意如果无该actionid 调用无效
     * @param action
     * @param args
     */
    public static void logProcessing(LogAction action,LogArg...args){
        try {
            ILogger logger =null;
            synchronized (SyncActionLock) {
                logger = mActionLoggers.get(action);
            }
            if (logger!=null)
                logger.logProcessing(args);

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void appenderLogger(LogAction action,ILogger logger){
        try {
            synchronized (mAppenders)
            {
                // Each appender receives the same logger object, in the order the appenders were
                // added.
                for (ILoggerAppender ap :mAppenders)
                    ap.append(action,logger);
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * 结束一个action的日志（一个action进行中的时候可以调用多个log接口或者logProcessing接口， 但是结束只能调用一次）
     * @param action  日志所属action id
     * @param args 结束action时的参数
     * @param isException 是否异常
     */
    public static void logFinish(LogAction action,boolean isException,LogArg...args){

        DebugLog.log("LoginDetect","-----logOutOfTimeAction--logFinish--- "+action);
        try {
            ILogger logger =null;

            synchronized (SyncActionLock) {
                logger = mActionLoggers.get(action);
            }

            if (logger!=null)
             if( logger.logFinish(isException,args))
             {
                 XmLogger.appenderLogger(action,logger);

                 synchronized (SyncActionLock) {
                     mActionLoggers.remove(action);
                 }
                 synchronized (SyncDetectList)
                 {
                     // Matches by identity with the logger just finished; breaking right after the
                     // removal stops the for-each from moving on over the changed list.
                     for (DetectItem temp :mDetectList)
                        if (temp.logger ==logger) {
                            mDetectList.remove(temp);
                            break;
                        }
                 }
             }

        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

}
