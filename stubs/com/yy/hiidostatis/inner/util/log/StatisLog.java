package com.yy.hiidostatis.inner.util.log;

import android.util.Log;

/**
 * Stand-in for the statistics SDK's log: String.format messages to logcat, tagged by the caller's
 * class; debug and info only while the log is on, warnings and errors always.
 */
public class StatisLog {
    private static volatile boolean logOn;

    public static void setLogOn(boolean on) {
        logOn = on;
    }

    public static void debug(Object tag, String format, Object... args) {
        if (logOn) {
            Log.d(tag(tag), String.format(format, args));
        }
    }

    public static void info(Object tag, String format, Object... args) {
        if (logOn) {
            Log.i(tag(tag), String.format(format, args));
        }
    }

    public static void warn(Object tag, String format, Object... args) {
        Log.w(tag(tag), String.format(format, args));
    }

    public static void error(Object tag, String format, Object... args) {
        Log.e(tag(tag), String.format(format, args));
    }

    private static String tag(Object tag) {
        Class<?> cls = tag instanceof Class ? (Class<?>) tag : tag == null ? StatisLog.class : tag.getClass();
        return cls.getSimpleName();
    }
}
