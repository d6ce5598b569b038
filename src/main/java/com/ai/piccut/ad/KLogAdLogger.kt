/*
 * Routes the ad library's debug and info logs to KLog at the matching levels, unchanged.
 */
package com.ai.piccut.ad

import adcore.DebugLogger
import tv.athena.klog.api.KLog

class KLogAdLogger : DebugLogger {
    override fun debug(tag: String, msg: String) {
        KLog.d(tag, msg)
    }

    override fun info(tag: String, msg: String) {
        KLog.i(tag, msg)
    }
}
