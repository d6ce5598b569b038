package com.ai.piccut.ad

import adsdk.DebugLogger
import tv.athena.klog.api.KLog

/**
 * Forwards the ad SDK's debug and info logs to KLog with the tag unchanged.
 */
class KLogAdLogger : DebugLogger {
    override fun d(tag: String, msg: String) {
        KLog.d(tag, msg)
    }

    override fun i(tag: String, msg: String) {
        KLog.i(tag, msg)
    }
}
