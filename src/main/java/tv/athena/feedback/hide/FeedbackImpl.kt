/*
 * Keeps process-wide feedback state: whether the log-flush broadcast receiver is registered, and
 * the most recent LogFlushTask. init registers the receiver for the three flush actions at most
 * once, guarded by supportMultiProcessLog. sendNewLogUploadFeedback replaces the current task with
 * a new one built from the given data and starts it.
 */
package tv.athena.feedback.hide

import android.app.Application
import android.content.IntentFilter
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver
import tv.athena.feedback.hide.logflush.LogFlushTask
import tv.athena.klog.api.KLog

internal object FeedbackImpl {

    val TAG = FeedbackImpl::class.java.simpleName

    var supportMultiProcessLog = false

    var currentLogFlushTask: LogFlushTask? = null

    private fun registerReceiver(application: Application) {
        val provider = IntentFilter()
        provider.addAction(FeedbackEventBroadcastreceiver.FEEDBACK_START_FLUSH_LOG_ACTION)
        provider.addAction(FeedbackEventBroadcastreceiver.FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION)
        provider.addAction(FeedbackEventBroadcastreceiver.FEEDBACK_END_FLUSH_LOG_ACTION)
        application.registerReceiver(FeedbackEventBroadcastreceiver(), provider)
    }

    fun init(application: Application) {
        // Also acts as the registration guard: a second init call finds the flag true and skips
        // registering another receiver.
        if (!supportMultiProcessLog) {
            supportMultiProcessLog = true
            registerReceiver(application)
        }
    }

    fun sendNewLogUploadFeedback(feedbackData: FeedbackData) {

        // The earlier task is only logged and dropped from this reference; nothing here stops it.
        val previousTask = currentLogFlushTask
        if (previousTask != null) {
            KLog.d(previousTask.TAG, "currentLogFlushTask id ${currentLogFlushTask?.id} is abandoned")
        }

        currentLogFlushTask = LogFlushTask(feedbackData)
        currentLogFlushTask!!.excute()
    }

}
