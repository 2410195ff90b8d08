/*
 * Records one login attempt. logBegin stamps the start time. logFinish stamps the end time and
 * then passes the finishing arguments to paramCached, which picks out username, country code,
 * server code and user id by case-insensitive key. These values are combined with the error
 * counts, error percentages, log text, exception flag and timeout flag from ErrStatisticsLogger.
 * toString renders them as CRLF text, toJson writes them to JSON and fromJson reads them back. An
 * upload is requested exactly when the inherited timeout flag is set.
 */
package com.xm.logger_lib.logger;

import com.xm.logger_lib.LogArg;
import com.nordaren.util.LogTime;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description: 登录日志logger
 */

public class LoginLogger extends ErrStatisticsLogger {
    /**
     * Empty-string defaults give toString and toJson text rather than null until a value arrives.
     */
    String username = "";//用户名
    String countryCode = "";
    String serverCode = "";//服务器地区代码
    /**
     * Stays 0 when no userid key arrives or its value does not parse.
     */
    long  userid = 0;//用户的id

    /**
     * Epoch milliseconds from System.currentTimeMillis. They stay 0 until logBegin, logFinish or
     * fromJson sets them.
     */
    long beginTimems;//开始时间
    long endTimems;//结束的时间

    @Override
    protected void paramCached(LogArg... logArg) {
        // The superclass gets the arguments first. The loop below only adds the login keys and
        // ignores every other key.
        super.paramCached(logArg);
        for(LogArg arg : logArg){
            // Keys are compared after lowercasing, so "UserName" and "username" both match. The
            // value text is stored as given.
            if(arg.key.toLowerCase().equals("username")){
                username = arg.value;
            }else if(arg.key.toLowerCase().equals("countrycode")){
                countryCode = arg.value;
            }else if(arg.key.toLowerCase().equals("servercode")){
                serverCode = arg.value;
            }else if(arg.key.toLowerCase().equals("userid")){
                try {
                    // Integer.valueOf limits the id to int range before it is widened to long.
                    // "42" gives 42, while "abc", "" or "3000000000" throws and falls back to 0.
                    userid = Integer.valueOf(arg.value);
                }catch (Exception e){
                    userid = 0;
                }

            }
        }
    }

    @Override
    public void logBegin(LogArg... logArg) {
        // The superclass runs before the timestamp is taken, so beginTimems marks the point after
        // its own begin handling.
        super.logBegin(logArg);
        beginTimems = System.currentTimeMillis();

    }

    @Override
    public boolean logFinish(boolean isActionException,LogArg... logArg) {
        super.logFinish(isActionException,logArg);
        // The end time is taken before the finishing arguments are parsed, so parsing is not
        // counted in the span. For example, a begin at 1000 and a finish at 1450 give 450 ms.
        endTimems = System.currentTimeMillis();
        paramCached(logArg);
        // Returns true whatever the superclass returned.
        return true;
    }

    @Override
    public void logBeginWithFinishTimer(LogArg... logArg) {
        super.logBeginWithFinishTimer(logArg);
    }

    @Override
    public void logProcessing(LogArg... logArg) {
        super.logProcessing(logArg);
    }

    public String getUsername() {
        return username;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public long getUserid() {
        return userid;
    }

    public String getServerCode() {
        return serverCode;
    }

    public long getBeginTimems() {
        return beginTimems;
    }

    public long getEndTimems() {
        return endTimems;
    }

    /**
     * Error statistics and the exception flag play no part in this decision.
     */
    @Override
    public boolean isNeedUpload() {
        //超时时需要上传
        return isOutTimeActon;
    }

    @Override
    public String toString() {
        StringBuilder build = new StringBuilder();
        // Each field goes on its own CRLF-terminated line. Times appear twice: formatted by
        // LogTime.format and as raw milliseconds.
        build.append("login action username:").append(username).append("\r\n");
        build.append("countryCode: ").append(countryCode).append("\r\n");
        build.append("serverCode: ").append(serverCode).append("\r\n");
        build.append("endTime: ").append(LogTime.format(endTimems)).append("\r\n");
        build.append("beginTime: ").append(LogTime.format(beginTimems)).append("\r\n");

        build.append("endTimems: ").append(endTimems).append("\r\n");
        build.append("beginTimems: ").append(beginTimems).append("\r\n");
        build.append("errtimes: ").append(errTimes).append("\r\n");

        // The raw iterator is cast to Integer error-code and Float percent entries, the types
        // fromJson puts into errPercent. Output order follows the map's own iteration.
        Iterator iter = errPercent.entrySet().iterator();
        while (iter.hasNext()){
            Map.Entry<Integer,Float> entry = (Map.Entry<Integer,Float>) iter.next();
            build.append("errcode:").append(entry.getKey()).append("--")
                    .append("percent:").append(entry.getValue()).append("\r\n");

        }

        build.append("log: ").append(getLogStrs()).append("\r\n");
        // Printed as the negation of isActionException, so "login res:true" means the action
        // finished without an exception.
        build.append("login res:").append(!isActionException);


        return build.toString();
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setServerCode(String serverCode) {
        this.serverCode = serverCode;
    }

    public void setBeginTimems(long beginTimems) {
        this.beginTimems = beginTimems;
    }

    public void setEndTimems(long endTimems) {
        this.endTimems = endTimems;
    }

    @Override
    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        // An exception from put is only printed, and the object is still returned with the keys
        // added before it.
        try {
            jsonObject.put("username", username);
            jsonObject.put("countryCode", countryCode);
            jsonObject.put("serverCode", serverCode);
            jsonObject.put("endTimems", endTimems);
            jsonObject.put("beginTimems", beginTimems);

            jsonObject.put("errTimes", errTimes);
            // errs holds the array from getPercentJson, which fromJson reads back as objects with
            // errcode and percent.
            jsonObject.put("errs", getPercentJson());
            jsonObject.put("exception", isActionException);
            jsonObject.put("log", getLogStrs());
            jsonObject.put("exception", isActionException);
            jsonObject.put("isOutofTimeAction",isOutTimeActon);
            jsonObject.put("userid",userid);

        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonObject;

    }

    /**
     * Builds a logger from JSON written by toJson. Returns null when the text is not a JSON object
     * or an errs entry lacks a numeric percent.
     */
    public static LoginLogger fromJson(String json){
        LoginLogger loginLogger = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            loginLogger = new LoginLogger();
            // optString, optLong, optInt and optBoolean return "", 0 or false for absent keys, so
            // missing fields come back as defaults instead of failing.
            loginLogger.username = jsonObject.optString("username");
            loginLogger.countryCode = jsonObject.optString("countryCode");
            loginLogger.serverCode = jsonObject.optString("serverCode");
            loginLogger.beginTimems = jsonObject.optLong("beginTimems");
            loginLogger.endTimems = jsonObject.optLong("endTimems");

            loginLogger.errTimes = jsonObject.optInt("errTimes");
            loginLogger.username = jsonObject.optString("username");
            JSONArray jsonArray = jsonObject.optJSONArray("errs");
            if(jsonArray != null){
                for (int i = 0 ; i < jsonArray.length();i++){

                    JSONObject err = jsonArray.optJSONObject(i);
                    if(err != null){

                        // Unlike the opt calls, getDouble throws when percent is absent or not
                        // numeric. That sends control to the catch and makes the whole result
                        // null. Entries that are not objects are skipped.
                        loginLogger.errPercent.put(err.optInt("errcode"),(float) err.getDouble("percent"));
                    }
                }
            }
            // The saved log text is appended to mLogBuilder rather than assigned.
            loginLogger.mLogBuilder.append(jsonObject.optString("log"));
            loginLogger.isActionException = jsonObject.optBoolean("exception");
            loginLogger.isOutTimeActon= jsonObject.optBoolean("isOutofTimeAction");
           loginLogger. userid = jsonObject.optLong("userid");

        }
        catch (Exception e){
            e.printStackTrace();
            // Drops the partly filled logger, so callers get either a full result or null.
            loginLogger = null;
        }

        return loginLogger;
    }
}
