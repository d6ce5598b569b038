package com.zalsaza.toolbox.log;

import android.util.Log;

/**
 * The media engine's log: each call names its tag (a String, or the calling object, whose class
 * name is used) and goes to android.util.Log; log and l are the general trace lines (debug).
 */
public final class Logger {
    private Logger() {
    }

    private static String tag(Object tag) {
        return tag instanceof String ? (String) tag : tag == null ? "media" : tag.getClass().getSimpleName();
    }

    public static void d(Object tag, String msg) {
        Log.d(tag(tag), msg);
    }

    public static void debug(Object tag, String msg) {
        Log.d(tag(tag), msg);
    }

    public static void l(Object tag, String msg) {
        Log.d(tag(tag), msg);
    }

    public static void log(Object tag, String msg) {
        Log.d(tag(tag), msg);
    }

    public static void i(Object tag, String msg) {
        Log.i(tag(tag), msg);
    }

    public static void info(Object tag, String msg) {
        Log.i(tag(tag), msg);
    }

    public static void w(Object tag, String msg) {
        Log.w(tag(tag), msg);
    }

    public static void e(Object tag, String msg) {
        Log.e(tag(tag), msg);
    }

    public static void error(Object tag, String msg) {
        Log.e(tag(tag), msg);
    }
}
