package com.yy.hiidostatis.inner.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the statistics SDK's preferences: the app's "wellato_pref" shared preferences.
 */
public class PreferenceUtil {
    private static final PreferenceUtil INSTANCE = new PreferenceUtil();

    public static PreferenceUtil getInstance() {
        return INSTANCE;
    }

    public SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("wellato_pref", Context.MODE_PRIVATE);
    }

    public void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
