package com.yy.skymedia;

import android.util.Log;

/**
 * Stand-in for the SkyMedia SDK's log: writes to android.util.Log under the tag's text.
 */
public final class SkyLog {
    private SkyLog() {
    }

    private static String tag(Object tag) {
        return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
    }

    public static void debug(Object tag, String msg) {
        Log.d(tag(tag), msg);
    }

    public static void info(Object tag, String msg) {
        Log.i(tag(tag), msg);
    }

    public static void warn(Object tag, String msg) {
        Log.w(tag(tag), msg);
    }

    public static void error(Object tag, String msg) {
        Log.e(tag(tag), msg);
    }
}
