package com.dralavo.commonutil.util;

import android.util.Log;

/**
 * 处理日志打印
 */
public class LogUtil {

    /**
     * 日志打印级别<p/>
     * VERBOSE = 2<br/>
     * DEBUG = 3<br/>
     * INFO = 4<br/>
     * WARN = 5<br/>
     * ERR0R = 6<br/>
     * ASSERT = 7
     */
    public static int level = Log.INFO;

    public static void logError(String info) {
        // Logs unless level is VERBOSE or lower. The default level is INFO.
        if (level > Log.VERBOSE) {
            // Index 1 is the caller of logError, so the tag shows the caller's file and line.
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[1];
            if (stackTraceElement != null)
                Log.e("ERROR", "[" + stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber() + "]"
                        + ": " + info);
        }
    }
}
