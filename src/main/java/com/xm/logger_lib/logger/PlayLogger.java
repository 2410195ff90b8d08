/*
 * Tracks one live video play session for a camera. logBegin stamps the start. paramCached turns
 * each argument either into a stored field (user, country, camera id, mac, name) or, for event
 * keys, into a timestamp, counter or elapsed time. The event keys are playsuc, iframecount,
 * pframecount, decodesuc, drawsuc, playstop and stopsuc. Elapsed times are measured against
 * earlier stamps, so events are expected in the order begin, playsuc, frames, stop. logFinish
 * replaces totalPlayTime with the time since logBegin. The fields are protected, so subclasses can
 * read them directly.
 */
package com.xm.logger_lib.logger;

import com.xm.logger_lib.LogArg;

/**
 * description: 视频播放日志记录
 */

public class PlayLogger extends ErrStatisticsLogger {
    protected String username = "";//用户名
    protected int userid;
    protected String countryCode = "";


    protected int cameraId;//cameraid
    protected String mac= "";
    protected String name= "";

    /**
     * Counts of iframecount and pframecount events received. The event value itself is not read.
     */
    protected int iFrameCount;
    protected int pFrameCount;
    /**
     * Milliseconds from startSucTime to the first iframecount event.
     */
    protected long firstIFrameUseTime;//第一个I帧播放的使用时长

    /**
     * 0 means not yet seen, which lets decodesuc and drawsuc keep only their first time.
     */
    protected long decodeSucTime = 0;//解码成功的时间.
    protected long drawSucTime = 0;//界面渲染成功的时间
    protected long totalPlayTime;//总共播放时长


    protected long beginStartTime;//开始播放的时间
    protected long startSucTime;//播放成功的时间

    /**
     * startSucTime minus beginStartTime, set on playsuc.
     */
    protected long startUseTime;

    protected long endStartTime;//停止播放的时间
    protected long endSucTime;




    /**
     * Starts true and is cleared by drawsuc. isDetectedNecessary returns it.
     */
    private boolean isPlayedAndDrawsuc = true;//这个参数标记是否需要记录log，

    @Override
    public boolean isDetectedNecessary() {
        return  isPlayedAndDrawsuc;
    }

    @Override
    protected void paramCached(LogArg... logArg) {
        // The superclass handles the arguments first. Unrecognized keys fall through the switch
        // untouched.
        super.paramCached(logArg);
        for (LogArg arg:logArg){
            // The key is lowercased before matching, so "PlaySuc" selects the playsuc case. Event
            // cases ignore arg.value.
            switch (arg.key.toLowerCase()){
                case "username":
                    username = arg.value;
                    break;
                case "countrycode":
                    countryCode = arg.value;
                    break;
                case "userid":
                    try {
                        // Non-numeric or out-of-int-range text resets userid to 0. The cameraid
                        // case below works the same way.
                        userid = Integer.valueOf(arg.value);
                    }catch (Exception e){
                        userid = 0;
                    }
                    break;
                case "cameraid":
                    try {
                        cameraId = Integer.valueOf(arg.value);
                    }catch (Exception e){
                        cameraId = 0;
                    }
                    break;
                case "mac":
                    mac = arg.value;
                    break;
                case "name":
                    name = arg.value;
                    break;
                case "playsuc"://播放成功的处理
                    startSucTime = System.currentTimeMillis();
                    // Example: logBegin at 10000 and playsuc at 10800 give startUseTime 800.
                    // Without an earlier logBegin, beginStartTime is 0 and the result is the raw
                    // epoch time.
                    startUseTime = startSucTime - beginStartTime;
                    break;
                case "iframecount"://I帧计数
                    iFrameCount++;
                    if(iFrameCount == 1){
                        firstIFrameUseTime = System.currentTimeMillis() - startSucTime;
                    }
                    break;
                case "pframecount"://P帧计数
                    pFrameCount++;
                    break;
                case "decodesuc"://解码成功
                    // The 0 check keeps the first decode time; repeated events do not move it.
                    if(decodeSucTime == 0){
                        decodeSucTime = System.currentTimeMillis();
                    }
                    break;
                case "drawsuc"://渲染成功
                    if(drawSucTime == 0){
                        drawSucTime = System.currentTimeMillis();
                    }
                    // Cleared on every drawsuc, not just the first. After any draw,
                    // isDetectedNecessary returns false.
                    isPlayedAndDrawsuc = false;
                    break;
                case "playstop"://停止播放
                    endStartTime = System.currentTimeMillis();
                    break;
                case "stopsuc"://停止成功
                    endSucTime = System.currentTimeMillis();
                    // Play length from playsuc to stopsuc: 10800 to 70800 gives 60000 ms.
                    // logFinish overwrites this value later.
                    totalPlayTime = endSucTime - startSucTime;
                    break;

            }

        }
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getiFrameCount() {
        return iFrameCount;
    }

    public void setiFrameCount(int iFrameCount) {
        this.iFrameCount = iFrameCount;
    }

    public int getpFrameCount() {
        return pFrameCount;
    }

    public void setpFrameCount(int pFrameCount) {
        this.pFrameCount = pFrameCount;
    }

    public long getFirstIFrameUseTime() {
        return firstIFrameUseTime;
    }

    public void setFirstIFrameUseTime(long firstIFrameUseTime) {
        this.firstIFrameUseTime = firstIFrameUseTime;
    }

    public long getDecodeSucTime() {
        return decodeSucTime;
    }

    public void setDecodeSucTime(long decodeSucTime) {
        this.decodeSucTime = decodeSucTime;
    }

    public long getDrawSucTime() {
        return drawSucTime;
    }

    public void setDrawSucTime(long drawSucTime) {
        this.drawSucTime = drawSucTime;
    }

    public long getTotalPlayTime() {
        return totalPlayTime;
    }

    public void setTotalPlayTime(long totalPlayTime) {
        this.totalPlayTime = totalPlayTime;
    }

    public long getBeginStartTime() {
        return beginStartTime;
    }

    public void setBeginStartTime(long beginStartTime) {
        this.beginStartTime = beginStartTime;
    }

    public long getStartSucTime() {
        return startSucTime;
    }

    public void setStartSucTime(long startSucTime) {
        this.startSucTime = startSucTime;
    }

    public long getEndStartTime() {
        return endStartTime;
    }

    public void setEndStartTime(long endStartTime) {
        this.endStartTime = endStartTime;
    }

    public long getEndSucTime() {
        return endSucTime;
    }

    public void setEndSucTime(long endSucTime) {
        this.endSucTime = endSucTime;
    }

    public long getStartUseTime() {
        return startUseTime;
    }

    public void setStartUseTime(long startUseTime) {
        this.startUseTime = startUseTime;
    }

    public boolean isPlayedAndDrawsuc() {
        return isPlayedAndDrawsuc;
    }

    public void setPlayedAndDrawsuc(boolean playedAndDrawsuc) {
        isPlayedAndDrawsuc = playedAndDrawsuc;
    }

    @Override
    public void logBegin(LogArg... logArg) {
        super.logBegin(logArg);
        // Stamped after the superclass's begin handling. playsuc measures startUseTime against it.
        beginStartTime = System.currentTimeMillis();
    }

    @Override
    public boolean logFinish(boolean isActionException,LogArg... logArg) {
        // The superclass runs first, then totalPlayTime is recomputed from logBegin to now,
        // replacing any stopsuc value. A begin at 10000 and a finish at 75000 give 65000. Returns
        // true whatever the superclass returned.
        super.logFinish(isActionException,logArg);
        totalPlayTime = System.currentTimeMillis() - beginStartTime;
        return true;
    }
}
