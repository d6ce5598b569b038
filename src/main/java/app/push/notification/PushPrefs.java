/*
 * Gives static access to a private SharedPreferences file named "push" that holds push settings: a
 * bind-token flag, a bound account uid, a city name, an ext-report flag and per-token report
 * entries. The preferences are opened lazily on first use, from the Context given to init or, if
 * init was never called, the application context from ConfigDelegate.
 */
package app.push.notification;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.push.delegate.ConfigDelegate;

public class PushPrefs {
    public static Context appContext;
    public static SharedPreferences prefs;

    public static void init(Application application) {
        appContext = application;
    }

    /**
     * Opened under the class lock with a second null check. When init was never called, appContext
     * is filled from ConfigDelegate and kept for later calls.
     */
    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            synchronized (PushPrefs.class) {
                if (prefs == null) {
                    if (null == appContext) {
                        appContext = ConfigDelegate.instance.getContext().getApplicationContext();
                    }
                    prefs = appContext.getSharedPreferences("push", Context.MODE_PRIVATE);
                }
            }
        }
        return prefs;
    }

    /**
     * Uses commit, which writes synchronously and returns whether the write succeeded; the other
     * setters use apply and return nothing.
     */
    public static boolean saveString(String key, String value) {
        return getPrefs().edit().putString(key, value).commit();
    }

    public static String getStoredString(String key) {
        return getPrefs().getString(key, null);
    }

    /**
     * Removes the prefixed entry built by reportTokenKey rather than the raw key, so it matches
     * values saved under that same prefixed key.
     */
    public static void clearReportToken(String key) { getPrefs().edit().remove(reportTokenKey(key)).apply(); }

    public static void setBindToken(boolean enabled) {
        getPrefs().edit().putBoolean("bind_token", enabled).apply();
    }

    public static boolean isBindToken() {
        return getPrefs().getBoolean("bind_token", false);
    }

    public static void setBindAccountUid(String uid) {
        getPrefs().edit().putString("bind_account_uid", uid).apply();
    }

    /**
     * Returns an empty string instead of null when no uid is stored, unlike getStoredString, which
     * defaults to null.
     */
    public static String getBindAccountUid() {
        return getPrefs().getString("bind_account_uid", "");
    }

    public static void setLocationCityName(String cityName) {
        getPrefs().edit().putString("location_city_name", cityName).apply();
    }

    public static String getLocationCityName() {
        return getPrefs().getString("location_city_name", "");
    }

    public static boolean isExtReportEnabled() {
        return getPrefs().getBoolean("enable_ext_report", false);
    }

    /**
     * Example: token "abc" gives "report_token_request_abc"; a null or empty token gives an empty
     * string rather than the bare prefix.
     */
    public static String reportTokenKey(String token) {
        return !TextUtils.isEmpty(token) ? "report_token_request_" + token : "";
    }
}
