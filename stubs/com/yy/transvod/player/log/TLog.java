package com.yy.transvod.player.log;

import android.util.Log;

/**
 * Stand-in for the transvod player SDK's log: writes to android.util.Log from the given level
 * on (android.util.Log levels: 2 verbose .. 6 error).
 */
public final class TLog {
    private static volatile int sLevel = Log.INFO;

    private TLog() {
    }

    public static void setLevel(int level) {
        sLevel = level;
    }

    private static void log(int level, Object tag, String msg) {
        if (level >= sLevel) {
            Log.println(level, tag instanceof String ? (String) tag : "transvod", msg);
        }
    }

    public static void debug(Object tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void info(Object tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void warn(Object tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public static void error(Object tag, String msg) {
        log(Log.ERROR, tag, msg);
    }
}
