/*
 * Returns null instead of the literal text "null", and null instead of a JSONException when
 * JSONObject.getString fails, such as for a missing key.
 */
package com.android.hmkj.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
    public static String getString(String content) {
        if ("null".equals(content)) {
            return null;
        }
        return content;
    }

    public static String getString(JSONObject json, String key) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }
}
