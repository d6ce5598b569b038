/*
 * Implements the feedback status listener by writing each callback as an info line under the
 * shared LogTag tag: completion, failure with its reason, or the reported progress value.
 */
package com.fenlatra.feedback.utils

import tv.athena.feedback.api.FeedbackData
import tv.athena.klog.api.KLog

/**
 * 意见反馈状态监听器
 *
 */
internal class FeedbackStatusLogger : FeedbackData.FeedbackStatusListener {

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
