/*
 * Records a device-adding session: the devices found during search, each one's bind outcome, Wi-Fi
 * and server details, user data, and the bind start and end times. Arguments arrive through
 * paramCached under the object's lock. toJson turns the state into a flat JSON object with the
 * password masked, and fromJson rebuilds a logger from that JSON.
 */
package com.xm.logger_lib.logger;

import com.xm.logger_lib.LogArg;
import com.nordaren.util.NetUtil;
import com.nordaren.util.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddDevLogger extends BaseLogger{
    /**
     * One searched device, keyed by uuid; its flags change only through later status arguments
     * naming that same uuid.
     */
    public static class BindDev{
        BindDev(){
            // Starts as an empty string so the uuid.equals calls in paramCached have a non-null
            // receiver until a value is assigned.
            uuid ="";
        }
        public String uuid ;
        public boolean isbindByOther;
        public boolean isBindSuc;
        public long bindsuctime;
    }

    private List<BindDev> mBindDevs =new ArrayList<>();
    private long beginbindtime;
    private long endbindtime;
    private String ssid;
    private String psw;
    private String wifimac;
    private String servercode;
    private String mgrIp;
    private String location;
    private String username;
    private int userid;

    @Override
    public boolean logFinish(boolean isException, LogArg... args) {
        // The end time is taken before the base class records the final arguments.
        endbindtime = System.currentTimeMillis();
        return super.logFinish(isException, args);
    }

    @Override
    protected  synchronized void paramCached(LogArg...args){

        // Lets the base class record any "log" arguments first.
        super.paramCached(args);

        for (LogArg temp : args){
            // This key and "mgrIp" are matched case-sensitively; all other keys are lowercased
            // before comparison.
            if (temp.key.equals("searchedUUID")){
                String uuid = temp.value;
                //判断是否已添加
                for (BindDev d: mBindDevs){
                    // A uuid already in the list is not added twice; the return also ends
                    // processing of the remaining arguments in this call.
                    if (d.uuid.equals(uuid))
                    {
                        return;
                    }
                }
                BindDev tempdev =new BindDev();
                tempdev.uuid = uuid;
                mBindDevs.add(tempdev);
            }
            else if (temp.key.toLowerCase().equals("otherbind")){
                String uuid = temp.value;
                // Status keys only touch a device already added through searchedUUID; for an
                // unknown uuid nothing changes.
                for (BindDev d: mBindDevs){
                    if (d.uuid.equals(uuid))
                    {
                        d.isbindByOther = true;
                        return;
                    }
                }
            }else if (temp.key.toLowerCase().equals("canbind")){
                String uuid = temp.value;
                for (BindDev d: mBindDevs){
                    if (d.uuid.equals(uuid))
                    {
                        d.isbindByOther = false;
                        return;
                    }
                }
            }else if (temp.key.toLowerCase().equals("binderr")){
                String uuid = temp.value;
                for (BindDev d: mBindDevs){
                    if (d.uuid.equals(uuid))
                    {
                        d.isBindSuc = false;
                        return;
                    }
                }
            }else if (temp.key.toLowerCase().equals("bindsuc")){
                String uuid = temp.value;
                for (BindDev d: mBindDevs){
                    if (d.uuid.equals(uuid))
                    {
                        d.isBindSuc = true;
                        d.bindsuctime =System.currentTimeMillis();
                        return;
                    }
                }
            }else if (temp.key.toLowerCase().equals("ssid")){
                ssid = temp.value;
            }else if (temp.key.toLowerCase().equals("psw")){
                psw = temp.value;
            }else if (temp.key.toLowerCase().equals("wifimac")){
                wifimac = temp.value;
            }else if (temp.key.equals("mgrIp")){
                // If parsing fails the value stays -1. The long is cast to int, which keeps only
                // its low 32 bits, before it is passed to NetUtil.intToIp.
                long ip = -1;
                try {
                    ip = Long.parseLong(temp.value);
                }catch (Exception e){

                }
                mgrIp = NetUtil.intToIp((int)ip);
            }else if (temp.key.toLowerCase().equals("serveraddr")){
                servercode = temp.value;
            }else if (temp.key.toLowerCase().equals("username")){
                username = temp.value;
            }else if (temp.key.toLowerCase().equals("userid")){
                // Reset to -1 first so an unparsable value leaves -1 rather than an older id.
                userid = -1;
                try {
                    userid = Integer.parseInt (temp.value);
                }catch (Exception e){
                }
            }else if (temp.key.toLowerCase().equals("location")){
                location = temp.value;
            }else if (temp.key.toLowerCase().equals("bindbegin")){
                // The timestamp is taken when the argument arrives; the argument's value is
                // ignored.
                beginbindtime =System.currentTimeMillis();
                DebugLog.log("BindLog","======bindbegin "+ beginbindtime);
            }

        }
    }

    @Override
    public JSONObject toJson() {
        JSONArray binddevs =new JSONArray();
        JSONObject object =new JSONObject();

        try {
            for (BindDev temp:mBindDevs){
                JSONObject temp1 =new JSONObject();
                temp1.put("uuid",temp.uuid);
                temp1.put("isbindByOther",temp.isbindByOther);
                temp1.put("isBindSuc",temp.isBindSuc);
                temp1.put("bindsuctime",temp.bindsuctime);

                binddevs.put(temp1);
            }
            object.put("beginbindtime", beginbindtime);
            object.put("mBindDevs",binddevs);
            object.put("ssid",ssid);
            // A null or empty password is written as it is; any other password is replaced by six
            // asterisks.
            object.put("psw",(psw == null || psw.isEmpty()) ? psw : "******");
            object.put("wifimac",wifimac);
            object.put("mgrIp",mgrIp);
            object.put("servercode",servercode);
            object.put("username",username);
            object.put("userid",userid);
            object.put("location",location);
            // The log text collected by the base class is not part of this JSON.
            object.put("exception", isActionException);
            object.put("isOutofTimeAction", isOutTimeActon);

            object.put("endbindtime",endbindtime);
        }catch (Exception e){
            e.printStackTrace();
        }

        return object;
    }

    static public AddDevLogger fromJson(String json){
        try {
            AddDevLogger loger =new AddDevLogger();
            JSONObject jsonObject =new JSONObject(json);

            // optJSONArray returns null when the key is missing, so the length call throws, the
            // catch prints it and the method returns null.
            JSONArray temp = jsonObject.optJSONArray("mBindDevs");
            for (int i=0;i<temp.length();i++){
                JSONObject temp0 =temp.getJSONObject(i);
                BindDev temp1 =new BindDev();
                temp1.uuid = temp0.optString("uuid");
                temp1.isbindByOther = temp0.optBoolean("isbindByOther");
                temp1.isBindSuc = temp0.optBoolean("isBindSuc");
                temp1.bindsuctime = temp0.optLong("bindsuctime");

                loger.mBindDevs.add(temp1);
            }
            loger.beginbindtime = jsonObject.optLong("beginbindtime");

            // Absent text fields come back as optString's default, numbers as 0 and flags as
            // false.
            loger.ssid = jsonObject.optString("ssid");
            // A password saved by toJson comes back as the mask, not the original value.
            loger.psw = jsonObject.optString("psw");
            loger.wifimac = jsonObject.optString("wifimac");
            loger.mgrIp = jsonObject.optString("mgrIp");
            loger.servercode = jsonObject.optString("servercode");
            loger.username = jsonObject.optString("username");
            loger.userid = jsonObject.optInt("userid");
            loger.location = jsonObject.optString("location");
            loger.isActionException = jsonObject.optBoolean("exception");
            loger.isOutTimeActon = jsonObject.optBoolean("isOutofTimeAction");

            loger.endbindtime = jsonObject.optLong("endbindtime");
            return loger;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public long getEndbindtime() {
        return endbindtime;
    }

    /**
     * Returns the live list, so callers see the logger's own entries and can change them.
     */
    public List<BindDev> getmBindDevs() {
        return mBindDevs;
    }

    public long getBeginbindtime() {
        return beginbindtime;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPsw() {
        return psw;
    }

    public String getWifimac() {
        return wifimac;
    }

    public String getServercode() {
        return servercode;
    }

    public String getMgrIp() {
        return mgrIp;
    }

    public String getUsername() {
        return username;
    }

    public int getUserid() {
        return userid;
    }

    public String getLocation() {
        return location;
    }
}
