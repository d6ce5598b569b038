package com.yy.hiidostatis.inner.util.hdid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the statistics SDK's device id (hdid): made once at random and kept in the app's
 * preferences, so it stays the same until the app's data is cleared.
 */
public class HdidUtil {
    public static synchronized String getHdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wellato_hdid", Context.MODE_PRIVATE);
        String hdid = prefs.getString("hdid", null);
        if (hdid == null) {
            hdid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("hdid", hdid).apply();
        }
        return hdid;
    }
}
