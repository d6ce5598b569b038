/*
 * Flushes logs before a feedback upload and starts LogUploadTask once flushing is done. With
 * single-process logging it flushes its own process and then uploads. With multi-process logging
 * it broadcasts START and keeps the names of acknowledging processes in processNameList. It
 * removes each name as that process's END arrives and uploads 500 ms after the list empties, or
 * through a 3000 ms fallback posted at the start. The upload runs only while this task is
 * FeedbackImpl.currentLogFlushTask, and clearing that field afterwards blocks a second upload.
 */
package tv.athena.feedback.hide.logflush

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.util.LinkedList
import tv.athena.core.axis.Axis
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.hide.FeedbackImpl
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver.Companion.EXTRA_FLUSH_TASK_ID
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver.Companion.EXTRA_ORIGIN_PROCESS
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver.Companion.EXTRA_SEND_PROCESS
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver.Companion.FEEDBACK_START_FLUSH_LOG_ACTION
import tv.athena.feedback.hide.logupload.LogUploadTask
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.util.ProcessorUtils
import tv.athena.util.RuntimeInfo
import tv.athena.util.taskexecutor.CoroutinesTask

/**
 *
 *  落盘逻辑有两种：
 *  1. 单进程日志落盘
 *  2. 多进程日志落盘（通过广播通知其他进程）
 *
 * */
internal class LogFlushTask constructor(internal var feedbackData: FeedbackData) {
    val TAG = "LogFlushTask"
    /**
     * This identity hash is sent as EXTRA_FLUSH_TASK_ID, and the receiver ignores replies that
     * carry another id.
     */
    val id = hashCode()

    /**
     * Holds the processes that acknowledged START but have not yet sent END; a name added twice
     * needs two ENDs.
     */
    val processNameList = LinkedList<String>()
    val mainHandler = Handler(Looper.getMainLooper())
    val myProcessName = ProcessorUtils.getMyProcessName()

    val DELAY_TIME = 500L
    val DELAY_FORCE_TIME = 3000L

    private fun sendStartFlushAction(context: Context) {
        val intent = Intent(FEEDBACK_START_FLUSH_LOG_ACTION)
        intent.setPackage(context.packageName)
        intent.putExtra(EXTRA_SEND_PROCESS, myProcessName)
        intent.putExtra(EXTRA_ORIGIN_PROCESS, myProcessName)
        intent.putExtra(EXTRA_FLUSH_TASK_ID, id)
        context.sendBroadcast(intent)
    }

    val forceStartUploadRunnable = Runnable {
        KLog.w(TAG, "forceStartUploadRunnable")
        // Set first, so a try runnable still queued after this does not start a second upload.
        hasForceUpload = true
        startUpload()
    }

    var hasForceUpload = false

    val tryStartUploadRunnable = Runnable {
        if (processNameList.size == 0 && !hasForceUpload) {
            startUpload()
        }
    }


    private fun startUpload() {
        val currentLogFlushTask = FeedbackImpl.currentLogFlushTask
        if (currentLogFlushTask == null) {
            return
        }
        KLog.i(
            TAG,
            "准备执行打包上传逻辑 this.id: ${this.id}" + ""
                    + "${currentLogFlushTask.id}"
        )
        // A task that is no longer current does nothing, so a stale timer cannot upload another
        // task's data.
        if (this.id == currentLogFlushTask.id) {
            KLog.i(TAG, "开始执行打包上传逻辑")
            LogUploadTask(this.feedbackData).excute()
            // Cleared so that a later force or try runnable returns at the null check.
            FeedbackImpl.currentLogFlushTask = null
        }
    }

    private fun tryStartUpload() {
        if (processNameList.size == 0) {
            // Restarts the 500 ms wait and drops the 3000 ms fallback; if a process acknowledges
            // within those 500 ms, the runnable finds the list non-empty, and the upload then
            // waits for that process's END.
            mainHandler.removeCallbacks(tryStartUploadRunnable)
            mainHandler.removeCallbacks(forceStartUploadRunnable)
            mainHandler.postDelayed(tryStartUploadRunnable, DELAY_TIME)
        }
    }

    fun excute() {
        if (FeedbackImpl.supportMultiProcessLog) {
            mainHandler.postDelayed(forceStartUploadRunnable, DELAY_FORCE_TIME)
            sendStartFlushAction(RuntimeInfo.sAppContext)
        }
        val task = CoroutinesTask {
            KLog.w(TAG, "反馈前的最后一条日志")
            val logService = Axis.getService(ILogService::class.java)
            logService?.flushBlocking(1000L)
            KLog.w(TAG, "flushBlocking 完成")
        }
        val handler = task.responseOn(CoroutinesTask.UI)
        handler.onResponse {
            KLog.w(TAG, "supportMultiProcessLog "+FeedbackImpl.supportMultiProcessLog )
            if (!FeedbackImpl.supportMultiProcessLog ) {
                startUpload()
            } else {
                // The receiver skips this process's own broadcasts, so its own name is not added
                // to the list, and this call only triggers tryStartUpload.
                onProcessEndFlush(myProcessName)
            }
        }.run()
    }

    fun onProcessEndFlush(s: String?) {
        processNameList.remove(s)
        tryStartUpload()
    }

    fun onProcessStartFlush(processName: String) {
        processNameList.add(processName)
    }
}
