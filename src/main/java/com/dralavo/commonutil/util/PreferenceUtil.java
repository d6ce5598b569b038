/*
 * Wraps one SharedPreferences file in static getters and setters. Every accessor except
 * getPreferences first calls ensureInitialized, which runs init with RuntimeContext's context when
 * no file is loaded yet. init uses the name "bi_preference"; initWithName lets a caller choose
 * another file and replaces any earlier one. The ByRes variants turn a string resource id into the
 * key through the stored application. Every put uses commit, so it blocks until the value is
 * written to disk.
 */
package com.dralavo.commonutil.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.StringRes;

import com.dralavo.commonutil.system.RuntimeContext;

public class PreferenceUtil {
    /**
     * Both fields are set together in initWithName and stay null until something initializes them.
     */
    public static SharedPreferences preferences;
    public static Application application;

    /**
     * 确保一定初始化了
     */
    public static void ensureInitialized() {
        if (preferences == null) {
            // RuntimeContext.getContext() must return an Application, or this cast throws
            // ClassCastException.
            init((Application) RuntimeContext.getContext());
        }
    }

    public static boolean getBooleanByRes(@StringRes int id, boolean defaultValue) {
        ensureInitialized();
        return preferences.getBoolean(application.getString(id), defaultValue);
    }

    public static boolean getBoolean(String id, boolean defaultValue) {
        ensureInitialized();
        return preferences.getBoolean(id, defaultValue);
    }

    /**
     * Returns the field directly without ensureInitialized, so it is null if nothing has
     * initialized yet.
     */
    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static int getInt(String id, int defaultValue) {
        ensureInitialized();
        return preferences.getInt(id, defaultValue);
    }

    public static long getLong(String id, long defaultValue) {
        ensureInitialized();
        return preferences.getLong(id, defaultValue);
    }

    public static String getStringByRes(@StringRes int id) {
        return getStringByResOrDefault(id, null);
    }

    public static String getStringByResOrDefault(@StringRes int id, String defaultValue) {
        ensureInitialized();
        return preferences.getString(application.getString(id), defaultValue);
    }

    public static String getString(String id, String defaultValue) {
        ensureInitialized();
        return preferences.getString(id, defaultValue);
    }

    public static void init(Application application) {
        initWithName(application, "bi_preference");
    }

    public static void initWithName(Application application, String name) {
        PreferenceUtil.application = application;
        // MODE_MULTI_PROCESS asks the framework to reload the file when another process changes
        // it.
        preferences = application.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    public static void putStringByRes(@StringRes int id, String value) {
        ensureInitialized();
        // Each put creates its own editor and commits it alone; the boolean from commit is
        // discarded.
        preferences.edit().putString(application.getString(id), value).commit();
    }

    public static void putBooleanByRes(@StringRes int id, boolean value) {
        ensureInitialized();
        preferences.edit().putBoolean(application.getString(id), value).commit();
    }

    /**
     * 表示是旧版之直接存储，非资源id
     */
    @Deprecated
    public static void putStringLegacy(String id, String value) {
        ensureInitialized();
        preferences.edit().putString(id, value).commit();
    }

    public static void putBoolean2(String id, boolean value) {
        ensureInitialized();
        preferences.edit().putBoolean(id, value).commit();
    }

    public static void putInt2(String id, int value) {
        ensureInitialized();
        preferences.edit().putInt(id, value).commit();
    }

    public static void putLong2(String id, long value) {
        ensureInitialized();
        preferences.edit().putLong(id, value).commit();
    }

    public static void putString2(String id, String value) {
        ensureInitialized();
        preferences.edit().putString(id, value).commit();
    }
}
