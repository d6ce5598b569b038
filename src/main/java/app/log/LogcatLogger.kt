/*
 * Implements Logger by writing each level to Android logcat with the matching Log call.
 */
package app.log

import android.util.Log

/**
 * implement the log with logcat
 */
class LogcatLogger : Logger {

    override fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    override fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    /**
     * msg and throwable may both be null here.
     */
    override fun error(tag: String, msg: String?, throwable: Throwable?) {
        Log.e(tag, msg, throwable)
    }

    override fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }
}
