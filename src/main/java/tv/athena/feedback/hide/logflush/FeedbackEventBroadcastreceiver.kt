/*
 * Handles the three cross-process log flush broadcasts within one app. When another process of the
 * same app sends START, this process first answers with RESPONSE_START, then flushes its own logs
 * in a coroutine and answers with END whether or not the flush succeeded. RESPONSE_START and END
 * are passed to FeedbackImpl.currentLogFlushTask only when their task id matches that task, so a
 * process without a matching task ignores them. Every reply copies the incoming task id and names
 * this process as the sender.
 */
package tv.athena.feedback.hide.logflush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import tv.athena.core.axis.Axis
import tv.athena.feedback.hide.FeedbackImpl
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.util.ProcessorUtils
import tv.athena.util.taskexecutor.CoroutinesTask

/**
 *  Cross-process log flush:
 *     LogFlushTask  | sendBroadcast  FEEDBACK_START_FLUSH_LOG_ACTION                        FeedbackEventBroadcastreceiver.onReceiveStartFlush()
 *     receiver      | sendBroadcast  FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION               FeedbackEventBroadcastreceiver.onReceiveResponseStartFlush()
 *     receiver      | ILogService.flushBlocking + sendBroadcast  FEEDBACK_END_FLUSH_LOG_ACTION   FeedbackEventBroadcastreceiver.onReceiveEndFlush()
 */
internal class FeedbackEventBroadcastreceiver : BroadcastReceiver() {
    /**
     * These action names and extra keys are shared with LogFlushTask, and the task id extra ties
     * each reply to one flush round.
     */
    companion object {
        val FEEDBACK_START_FLUSH_LOG_ACTION = "FEEDBACK_START_FLUSH_LOG_ACTION"
        val FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION = "FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION"
        val FEEDBACK_END_FLUSH_LOG_ACTION = "FEEDBACK_END_FLUSH_LOG_ACTION"
        val EXTRA_SEND_PROCESS = "EXTRA_SEND_PROCESS"
        val EXTRA_ORIGIN_PROCESS = "EXTRA_ORIGIN_PROCESS"
        val EXTRA_FLUSH_TASK_ID = "EXTRA_FLUSH_TASK_ID"
    }

    val TAG = "FeedbackEventBroadcastreceiver"

    private fun onReceiveEndFlush(context: Context, intent: Intent) {
        KLog.d(TAG, "onReceiveEndFlush")
        val currentLogFlushTask: LogFlushTask? = FeedbackImpl.currentLogFlushTask
        if (currentLogFlushTask != null) {
            // A missing id reads as 0, so such an intent only matches a task whose hash code is 0.
            if (currentLogFlushTask.id == intent.getIntExtra(EXTRA_FLUSH_TASK_ID, 0)) {
                // Removes the sender from the task's pending list, which may start the upload
                // countdown.
                currentLogFlushTask.onProcessEndFlush(intent.getStringExtra(EXTRA_SEND_PROCESS))
            }
        }
    }

    private fun onReceiveResponseStartFlush(context: Context, intent: Intent) {
        KLog.d(TAG, "onReceiveResponseStartFlush")
        val currentLogFlushTask = FeedbackImpl.currentLogFlushTask
        if (currentLogFlushTask == null || currentLogFlushTask.id != intent.getIntExtra(EXTRA_FLUSH_TASK_ID, 0)) {
            return
        }
        val stringExtra = intent.getStringExtra(EXTRA_SEND_PROCESS)
        // Registers the sender as pending, so the upload waits for its END.
        currentLogFlushTask.onProcessStartFlush(stringExtra)
    }

    private fun onReceiveStartFlush(context: Context, intent: Intent) {
        // The acknowledgement is sent before the flush starts, so the requesting process counts
        // this one as pending while it flushes.
        sendResponseStartFlush(context, intent)
        val coroutinesTask = CoroutinesTask {
            val logService : ILogService? = Axis.getService(ILogService::class.java)
            // Waits at most 1000 ms; if no log service is registered, the block does nothing and
            // END is still sent.
            logService?.flushBlocking(1000L)
        }
        coroutinesTask.responseOn(CoroutinesTask.UI)
            .errorOn(CoroutinesTask.UI)
            .onError {
                sendEndFlush(context, intent)
            }.onResponse {
                sendEndFlush(context, intent)
            }.run()

    }

    private fun sendEndFlush(context: Context, intent: Intent) {
        KLog.d(TAG, "sendEndFlush")
        val intent2 = Intent(FEEDBACK_END_FLUSH_LOG_ACTION)
        // Limits delivery to receivers in this app's package.
        intent2.setPackage(context.packageName)
        intent2.putExtra(EXTRA_SEND_PROCESS, ProcessorUtils.getMyProcessName())
        // The requester's name is carried back unchanged, while the sender field now names this
        // process.
        intent2.putExtra(EXTRA_ORIGIN_PROCESS, intent.getStringExtra(EXTRA_SEND_PROCESS))
        intent2.putExtra(EXTRA_FLUSH_TASK_ID, intent.getIntExtra(EXTRA_FLUSH_TASK_ID, 0))
        context.sendBroadcast(intent2)
    }

    private fun sendResponseStartFlush(context: Context, intent: Intent) {
        KLog.d(TAG, "sendResponseStartFlush")
        val intent2 = Intent(FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION)
        intent2.setPackage(context.packageName)
        intent2.putExtra(EXTRA_SEND_PROCESS, ProcessorUtils.getMyProcessName())
        intent2.putExtra(EXTRA_ORIGIN_PROCESS, intent.getStringExtra(EXTRA_SEND_PROCESS))
        intent2.putExtra(EXTRA_FLUSH_TASK_ID, intent.getIntExtra(EXTRA_FLUSH_TASK_ID, 0))
        context.sendBroadcast(intent2)
    }

    override fun onReceive(context: Context, intent: Intent) {
        KLog.d(TAG, "onReceive action " + intent + ".action")
        KLog.d(
            TAG,
            "getMyProcessName " + ProcessorUtils.getMyProcessName() + " EXTRA_SEND_PROCESS " + intent.getStringExtra(
                EXTRA_SEND_PROCESS
            )
        )
        // A process skips the broadcasts that it sent itself.
        if (ProcessorUtils.getMyProcessName() == intent.getStringExtra(EXTRA_SEND_PROCESS)) {
            return
        }
        // Only handle broadcasts coming from processes of the same application
        val packageName2 = intent.getStringExtra(EXTRA_SEND_PROCESS)?.split(':')?.get(0)
        val packageName = ProcessorUtils.getMyProcessName()!!.split(':')[0]
        if (packageName != packageName2) {
            return
        }
        // Any other action is ignored.
        if (intent.action == FEEDBACK_START_FLUSH_LOG_ACTION) {
            onReceiveStartFlush(context, intent)
        } else if (intent.action == FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION) {
            onReceiveResponseStartFlush(context, intent)
        } else if (intent.action == FEEDBACK_END_FLUSH_LOG_ACTION) {
            onReceiveEndFlush(context, intent)
        }
    }

}
