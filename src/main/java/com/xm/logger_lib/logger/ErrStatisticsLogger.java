/*
 * Counts the error codes reported with "errcode" arguments. On finish it turns the counts into
 * each code's share of all errors, which subclasses write out through getPercentJson.
 */
package com.xm.logger_lib.logger;

import com.xm.logger_lib.LogArg;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public  class ErrStatisticsLogger extends BaseLogger {

    protected HashMap<Integer,Integer> mErrorHappen =new HashMap<>();
    protected HashMap<Integer,Float> errPercent =new HashMap<>();
    protected int errTimes;

    @Override
    protected void paramCached(LogArg... args) {
        super.paramCached(args);

        for (LogArg temp: args){
            if (temp.key.toLowerCase().equals("errcode")){
                int errCode=0;
                String tempstr =temp.value;
                try {
                    // Values that do not parse as integers are skipped without being counted.
                    errCode = Integer.valueOf(tempstr) ;
                }catch (Exception e){
                    continue;
                }

                Integer errHappenT =mErrorHappen.get(errCode);
                // A missing or zero count starts at 1; any other count rises by one.
                if (errHappenT==null ||errHappenT==0)
                    mErrorHappen.put(errCode,1);
                else
                    mErrorHappen.put(errCode,errHappenT+1);

            }
        }
    }

    @Override
    public boolean logFinish(boolean isActionException, LogArg... args) {
        super.logFinish(isActionException, args);

        // All occurrences are summed first so each share below divides by the full total: codes 5
        // seen twice and 7 seen once give errTimes 3 and shares of about 0.667 and 0.333.
        for (Map.Entry<Integer,Integer> temp : mErrorHappen.entrySet()){
            errTimes+=temp.getValue();
        }
        for (Map.Entry<Integer,Integer> temp : mErrorHappen.entrySet()){
            // Only codes present in the map reach this line, and each has a count of at least 1,
            // so errTimes is positive here.
            float percent =((float)temp.getValue())/(1.0f*(float)errTimes);

            errPercent.put(temp.getKey(), percent);
        }
        return true;
    }


    JSONArray getPercentJson(){
        JSONArray object =new JSONArray();
        try {
            int i=0;
            for (Map.Entry<Integer,Float> temp : errPercent.entrySet()){
                JSONObject temp1 =new JSONObject();
                temp1.put("errcode",temp.getKey().intValue());
                temp1.put("percent",temp.getValue().floatValue());

                // Entries go to consecutive indexes in HashMap iteration order, so the array is
                // not sorted by error code.
                object.put(i,temp1);
                i++;
            }
        }catch (Exception e){

        }
      return object;
    }

    public int getErrTimes() {
        return errTimes;
    }

    public HashMap<Integer,Float> getErrPercent(){
        return errPercent;
    }
}
