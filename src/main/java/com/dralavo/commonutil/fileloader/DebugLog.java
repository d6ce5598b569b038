package com.dralavo.commonutil.fileloader;

import android.util.Log;

/**
 * Logging and header parsing of the file loader.
 */
final class DebugLog {

    private static final String TAG = "FileLoader";

    private DebugLog() {
    }

    static long parseLong(String value, long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    static void logError(String msg) {
        Log.e(TAG, msg);
    }

    static void logDebug(String msg) {
        Log.d(TAG, msg);
    }
}
