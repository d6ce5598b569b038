/*
 * Logs every feedback status callback at info level under LogTag's tag; its messages are the same
 * text as FeedbackStatusLogger's, so log output alone cannot tell the two apart.
 */
package com.fenlatra.feedback.utils

import tv.athena.feedback.api.FeedbackData
import tv.athena.klog.api.KLog

internal class FeedbackStatusTraceLogger : FeedbackData.FeedbackStatusListener {

    override fun onComplete() {
        KLog.i(LogTag.getLogTag(), "onComplete")
    }

    override fun onFailure(failReason: FeedbackData.FeedbackStatusListener.FailReason) {
        KLog.i(LogTag.getLogTag(), "onFailure failReason=${failReason}")
    }

    override fun onProgressChange(progress: Int) {
        KLog.i(LogTag.getLogTag(), "onProgressChange progress=$progress")
    }
}
