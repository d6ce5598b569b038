// Stand-in for the push SDK's JSON helper (not served): a missing or unreadable key gives 0 / null.
package com.yy.pushsvc.util;

import org.json.JSONObject;

public class JsonUtil {
    public static long getLongFromJsonObject(JSONObject json, String key) {
        return json.optLong(key, 0);
    }

    public static String getStringFromJsonObject(JSONObject json, String key) {
        return json.has(key) ? json.optString(key) : null;
    }
}
