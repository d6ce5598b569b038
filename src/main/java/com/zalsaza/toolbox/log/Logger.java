package com.zalsaza.toolbox.log;

import android.util.Log;

/**
 * The media engine's log: each call names its tag (a String, or the calling object, whose class
 * name is used) and goes to the app's log once setLogger has handed one in, else to
 * android.util.Log; log and l are the general trace lines (debug).
 */
public final class Logger {
    /** The app's log, as the host hands it in with setLogger. */
    public interface Output {
        void debug(String tag, String content);

        void info(String tag, String content);

        void warn(String tag, String content);

        void error(String tag, String content);
    }

    private static volatile Output sOutput;

    private Logger() {
    }

    public static void setLogger(Output output) {
        sOutput = output;
    }

    private static void out(int level, Object tag, String msg) {
        Output o = sOutput;
        String t = tag(tag);
        if (o == null) {
            Log.println(level, t, msg);
        } else if (level == Log.ERROR) {
            o.error(t, msg);
        } else if (level == Log.WARN) {
            o.warn(t, msg);
        } else if (level == Log.INFO) {
            o.info(t, msg);
        } else {
            o.debug(t, msg);
        }
    }

    private static String tag(Object tag) {
        return tag instanceof String ? (String) tag : tag == null ? "media" : tag.getClass().getSimpleName();
    }

    public static void d(Object tag, String msg) {
        out(Log.DEBUG, tag, msg);
    }

    public static void debug(Object tag, String msg) {
        out(Log.DEBUG, tag, msg);
    }

    public static void l(Object tag, String msg) {
        out(Log.DEBUG, tag, msg);
    }

    public static void log(Object tag, String msg) {
        out(Log.DEBUG, tag, msg);
    }

    public static void i(Object tag, String msg) {
        out(Log.INFO, tag, msg);
    }

    public static void info(Object tag, String msg) {
        out(Log.INFO, tag, msg);
    }

    public static void w(Object tag, String msg) {
        out(Log.WARN, tag, msg);
    }

    public static void e(Object tag, String msg) {
        out(Log.ERROR, tag, msg);
    }

    public static void error(Object tag, String msg) {
        out(Log.ERROR, tag, msg);
    }
}
