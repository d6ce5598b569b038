/*
 * Logger that writes messages to Logcat at the given priority and prints throwable stack traces.
 */
package com.dralavo.davinci

import android.util.Log

/**
 * LogCat 输出
 *
 */
class LogcatLogger : Logger {
    override fun logThrowable(throwable: Throwable) {
        throwable.printStackTrace()
    }

    override fun log(priority: Int, tag: String, msg: String) {
        Log.println(priority, tag, msg)
    }
}
