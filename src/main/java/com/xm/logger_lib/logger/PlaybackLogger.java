/*
 * Records one playback of a recorded file. It adds file name, file length and play position to the
 * inherited user, camera, timing, frame and error fields. paramCached fills the three new fields
 * from case-insensitive keys and leaves -1 when a numeric value fails to parse. toJson writes
 * inherited and new fields plus error percentages, log text and flags under fixed keys; fromJson
 * reads them back, and toString renders a CRLF text report. An upload is requested exactly when
 * isActionException() is true. The lifecycle overrides add nothing beyond the superclass, except
 * that logFinish always returns true.
 */
package com.xm.logger_lib.logger;

import com.xm.logger_lib.LogArg;
import com.nordaren.util.LogTime;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description: 回播logger
 */

public class PlaybackLogger extends ExtraDevLogger {


    /**
     * Empty until a filename argument or the setter provides one.
     */
    private String filename = "";
    /**
     * 0 when never given, and -1 when the playpos value failed to parse.
     */
    private int playPos;
    /**
     * 0 when never given, and -1 when filelen failed to parse.
     */
    private long filelen;

    @Override
    public JSONObject toJson() {
        JSONObject playbackjson= new JSONObject();

        // A failing put is only printed, and the object is returned with whatever keys were
        // already added.
        try {
            playbackjson.put("devWare",this.devWare);
            playbackjson.put("countryCode",this.countryCode);
            playbackjson.put("username",this.username);
            playbackjson.put("userid",this.userid);

            playbackjson.put("cameraId",this.cameraId);
            playbackjson.put("mac",this.mac);
            playbackjson.put("name",this.name);

            playbackjson.put("filename",this.filename);
            // Key names here, such as playpos and isOutofTimeAction, must match those fromJson
            // reads, or the fields come back as defaults.
            playbackjson.put("filelen",this.filelen);
            playbackjson.put("playpos",this.playPos);
            playbackjson.put("beginStartTime",this.beginStartTime);
            playbackjson.put("startSucTime",this.startSucTime);
            playbackjson.put("startUseTime",this.startUseTime);

            // errs is the array from getPercentJson. fromJson expects objects with errcode and
            // percent in it.
            playbackjson.put("errs",getPercentJson());

            playbackjson.put("firstIFrameUseTime",this.firstIFrameUseTime);
            playbackjson.put("decodeSucTime",this.decodeSucTime);
            playbackjson.put("drawSucTime",this.drawSucTime);

            playbackjson.put("endStartTime",this.endStartTime);
            playbackjson.put("iFrameCount",this.iFrameCount);
            playbackjson.put("pFrameCount",this.pFrameCount);
            playbackjson.put("totalPlayTime",this.totalPlayTime);



            // exception and isOutofTimeAction carry the superclass flags; isNeedUpload and
            // toString use the exception flag.
            playbackjson.put("log",getLogStrs());
            playbackjson.put("exception",this.isActionException);
            playbackjson.put("isOutofTimeAction",this.isOutTimeActon);

        }catch (Exception e){
            e.printStackTrace();
        }
        return playbackjson;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getPlayPos() {
        return playPos;
    }

    public void setPlayPos(int playPos) {
        this.playPos = playPos;
    }

    public long getFilelen() {
        return filelen;
    }

    public void setFilelen(long filelen) {
        this.filelen = filelen;
    }

    /**
     * Returns null when the text is not a JSON object or an errs entry lacks a numeric percent.
     * Otherwise absent keys become "", 0 or false.
     */
    public static PlaybackLogger fromJson(String json){
        PlaybackLogger playbackLogger = null;
        try {
            JSONObject playbackjson= new JSONObject(json);
                playbackLogger = new PlaybackLogger();
                playbackLogger.devWare = playbackjson.optString("devWare");

                playbackLogger.countryCode = playbackjson.optString("countryCode");
                playbackLogger.userid = playbackjson.optInt("userid");
                playbackLogger.username= playbackjson.optString("username");
                playbackLogger.cameraId = playbackjson.optInt("cameraId");
                playbackLogger.mac= playbackjson.optString("mac");
                playbackLogger.name = playbackjson.optString("name");
                playbackLogger.filename = playbackjson.optString("filename");
                playbackLogger.filelen= playbackjson.optInt("filelen");
                playbackLogger.playPos = playbackjson.optInt("playpos");

                playbackLogger.beginStartTime = playbackjson.optLong("beginStartTime");
                playbackLogger.startSucTime = playbackjson.optLong("startSucTime");
                playbackLogger.startUseTime = playbackjson.optLong("startUseTime");
                playbackLogger.firstIFrameUseTime = playbackjson.optLong("firstIFrameUseTime");
                playbackLogger.decodeSucTime = playbackjson.optLong("decodeSucTime");
                playbackLogger.drawSucTime = playbackjson.optLong("drawSucTime");
                playbackLogger.endStartTime = playbackjson.optLong("endStartTime");

                playbackLogger.iFrameCount = playbackjson.optInt("iFrameCount");
                playbackLogger.pFrameCount= playbackjson.optInt("pFrameCount");

                playbackLogger.totalPlayTime= playbackjson.optInt("totalPlayTime");

            //errs
            JSONArray jsonArray = playbackjson.optJSONArray("errs");
                if(jsonArray != null){
                    for (int i = 0 ; i < jsonArray.length();i++){
    
                        JSONObject err = jsonArray.optJSONObject(i);
                        if(err != null){
    
                            // getDouble throws for a missing or non-numeric percent, which aborts
                            // the whole parse and yields null. Non-object entries are skipped.
                            playbackLogger.errPercent.put(err.optInt("errcode"),(float) err.getDouble("percent"));
                        }
                    }
                }
                playbackLogger.isActionException = playbackjson.optBoolean("exception");

                // The saved log text is appended to mLogBuilder rather than assigned.
                playbackLogger.mLogBuilder.append(playbackjson.optString("log"));
                playbackLogger.isOutTimeActon =playbackjson.optBoolean("isOutofTimeAction");


        }catch (Exception e){
            e.printStackTrace();
            // Drops the partly built logger, so callers see either a full result or null.
            playbackLogger = null;
        }
        return playbackLogger;

    }

    @Override
    public String toString() {
        StringBuilder build = new StringBuilder();
        // Report lines end in CRLF. Absolute times show LogTime.format output, and the two start
        // stamps also show raw milliseconds.
        build.append("playback action cameraid:").append(cameraId).append("\r\n");
        build.append("mac:").append(mac).append("\r\n");
        build.append("name:").append(name).append("\r\n");
        build.append("filename:").append(filename).append("\r\n");
        build.append("filelen:").append(filelen).append("\r\n");
        build.append("playpos:").append(playPos).append("\r\n");


        build.append("beginStartTime:").append(LogTime.format(beginStartTime)).append(" ").append(beginStartTime).append("\r\n");
        build.append("startSucTime:").append(LogTime.format(startSucTime)).append(" ").append(startSucTime).append("\r\n");
        // startUseTime, firstIFrameUseTime and totalPlayTime are durations in milliseconds, so
        // they are printed raw rather than formatted.
        build.append("startUseTime:").append(startUseTime).append("\r\n");

        build.append("firstIFrameUseTime:").append(firstIFrameUseTime).append("\r\n");
        build.append("decodeSucTime:").append(LogTime.format(decodeSucTime)).append("\r\n");
        build.append("drawSucTime:").append(LogTime.format(drawSucTime)).append("\r\n");

        build.append("endStartTime:").append(LogTime.format(endStartTime)).append("\r\n");
        build.append("endSucTime:").append(LogTime.format(endSucTime)).append("\r\n");
        build.append("iFrameCount:").append(iFrameCount).append("\r\n");
        build.append("pFrameCount:").append(pFrameCount).append("\r\n");
        build.append("totalPlayTime:").append(totalPlayTime).append("\r\n");

        build.append("errtimes: ").append(errTimes).append("\r\n");

        // Entries are cast to Integer code and Float percent, the types fromJson stores in
        // errPercent.
        Iterator iter = errPercent.entrySet().iterator();
        while (iter.hasNext()){
            Map.Entry<Integer,Float> entry = (Map.Entry<Integer,Float>) iter.next();
            build.append("errcode:").append(entry.getKey()).append("--")
                    .append("percent:").append(entry.getValue()).append("\r\n");

        }



        // The log text comes last and, unlike the other lines, has no trailing CRLF.
        build.append("log:").append(getLogStrs());
        return build.toString();
    }

    @Override
    public boolean isNeedUpload() {
        // Unlike LoginLogger, which uploads on timeout, a playback log is uploaded when the action
        // ended in an exception.
        return isActionException();
    }

    @Override
    protected void paramCached(LogArg... logArg) {
        // The superclass gets the arguments first. This loop only adds filename, playpos and
        // filelen, matched after lowercasing.
        super.paramCached(logArg);
        for (LogArg arg:logArg){
           if( arg.key.toLowerCase().equals("filename")){
               this. filename = arg.value;
           }else if(arg.key.toLowerCase().equals("playpos")){
                // Presetting -1 separates a playpos that was sent but invalid from one never sent,
                // which stays 0. "120" gives 120, while "abc" or "" gives -1.
                this.playPos = -1;
                try {
                    this.playPos = Integer.parseInt(arg.value);
                }catch (Exception e){
                    // 解析失败时保持 -1
                }
            }else  if(arg.key.toLowerCase().equals("filelen")){
               this. filelen = -1;
               try {
                   // "4096" gives 4096. Text above 2147483647 does not parse as an int and leaves
                   // -1.
                   this.filelen = Integer.parseInt(arg.value);
               }catch (Exception e){
                   // 解析失败时保持 -1
               }
           }
        }
    }

    @Override
    public void logBegin(LogArg... logArg) {
        super.logBegin(logArg);
    }

    @Override
    public void logBeginWithFinishTimer(LogArg... logArg) {
        super.logBeginWithFinishTimer(logArg);
    }

    @Override
    public void logProcessing(LogArg... logArg) {
        super.logProcessing(logArg);
    }

    @Override
    public boolean logFinish(boolean isActionException,LogArg... logArg) {
        super.logFinish(isActionException,logArg);
        // Returns true regardless of the superclass result.
        return  true;
    }
}
