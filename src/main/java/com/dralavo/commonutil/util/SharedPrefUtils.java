package com.dralavo.commonutil.util;

import androidx.annotation.StringRes;

/**
 * Typed access to the one app preference file of {@link PreferenceUtil}, by resource key or
 * plain key.
 */
public final class SharedPrefUtils {
    private SharedPrefUtils() {
    }

    public static String getString(@StringRes int key) {
        return PreferenceUtil.getStringByRes(key);
    }

    public static boolean getBoolean(@StringRes int key, boolean defaultValue) {
        return PreferenceUtil.getBooleanByRes(key, defaultValue);
    }

    public static void putBoolean(@StringRes int key, boolean value) {
        PreferenceUtil.putBooleanByRes(key, value);
    }

    public static int getInt(String key, int defaultValue) {
        return PreferenceUtil.getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return PreferenceUtil.getLong(key, defaultValue);
    }
}
