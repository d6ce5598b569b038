/*
 * Reports push delivery events back to the server. Each of the four SDK callbacks requires the
 * stored pushUploadFlag to be 1 and the message to opt in. Normal pushes opt in through the extras
 * key uploadPush set to "1", and lock-screen pushes through an uploadPush field equal to 1. A
 * report then starts a coroutine on GlobalScope that calls PushNet.reportPushResult with the push
 * id, a numeric channel id and a status: 2 for a click, 3 for shown, or 1 for shown while
 * notifications are disabled. Ids of zero or below are rejected before any network call, and
 * responses are only logged.
 */
package com.alvivel.push

import android.annotation.SuppressLint
import androidx.core.app.NotificationManagerCompat
import com.alvivel.push.net.PushNet
import com.melvirex.vfly.bean.PushMessage
import com.melvirex.vfly.bean.ScreenPushMsg
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import push.api.PushMessageListener
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

private const val TAG = "PushMsgReportToServiceC"

class PushMsgReportToServiceConfig : PushMessageListener {

    /**
     * One PushNet instance, shared by every report coroutine launched from this listener.
     */
    private val net = PushNet()

    // sdk回调通知有推送消息
    override fun onPushMessage(pushMessage: PushMessage) {
        // pushUploadFlag rereads preferences on every call, so a changed value applies from the
        // next message onward.
        if (PushSdkConfig.pushUploadFlag == 1 && isUploadPush(pushMessage)) {
            reportPushShow(
                pushMessage,
            )
        }
    }

    // sdk回调通知有推送消息被点击
    override fun onPushMessageClicked(pushMessage: PushMessage) {
        if (PushSdkConfig.pushUploadFlag == 1 && isUploadPush(pushMessage)) {
            reportPushClick(pushMessage)
        }
    }

    // sdk回调锁屏消息（展示）
    override fun onScreenPushShown(msg: ScreenPushMsg?) {
        if (PushSdkConfig.pushUploadFlag == 1 && isLockScreenPush(msg)) {
            reportScreenPushShowToService(msg)
        }
    }

    // sdk回调锁屏消息（被点击）
    override fun onScreenPushClicked(msg: ScreenPushMsg?) {
        if (PushSdkConfig.pushUploadFlag == 1 && isLockScreenPush(msg)
        ) {
            reportScreenPushClickToService(msg)
        }
    }

    @SuppressLint("CheckResult")
    fun reportScreenPushClickToService(msg: ScreenPushMsg?) {
        // A null message or null pushId collapses to 0 and is rejected here, as is any negative
        // id.
        if ((msg?.pushId ?: 0L) <= 0) {
            KLog.w(TAG, "reportPushStatus 非法消息id %d", msg?.pushId ?: 0L)
            return
        }
        // Fire-and-forget: the coroutine is tied to no lifecycle, and a null response from
        // reportPushResult simply skips the log.
        GlobalScope.launch {
            // The channel id comes from channelIdMap by channelType, or -1 when the map has no
            // entry; status 2 marks a click.
            net.reportPushResult(msg?.pushId ?: 0L, channelIdMap[msg?.channelType] ?: -1, 2)
                ?.let { rsp ->
                    KLog.w(
                        TAG, "reportPushResult 上报锁屏push点击 -> code: " + rsp.code + "  msg: " + " " + rsp.msg
                    )
                }
        }

    }

    @SuppressLint("CheckResult")
    fun reportScreenPushShowToService(msg: ScreenPushMsg?) {
        if ((msg?.pushId ?: 0L) <= 0) {
            KLog.w(TAG, "reportPushStatus 非法消息id %d", msg?.pushId ?: 0L)
            return
        }
        GlobalScope.launch {
            // Same lookup as the click path, but status 3 marks the lock-screen message as shown.
            net.reportPushResult(msg?.pushId ?: 0L, channelIdMap[msg?.channelType] ?: -1, 3)
                ?.let { rsp ->
                    KLog.w(
                        TAG, "reportPushResult 上报锁屏push的展示 -> code: " + rsp.code + "  msg: " + " " + rsp.msg
                    )
                }
        }

    }


    /**
     * Prefers the message's own positive channelId and otherwise maps channelType; for example,
     * channelId 0 with an unmapped type yields -1.
     */
    private fun getChannelId(pushMessage: PushMessage): Int {
        return if (pushMessage.channelId > 0) pushMessage.channelId else channelIdMap[pushMessage.channelType]
            ?: -1
    }

    @SuppressLint("CheckResult")
    fun reportPushClick(pushMessage: PushMessage) {
        if (pushMessage.pushId <= 0) {
            KLog.w(TAG, "reportPushStatus 非法消息id %d", pushMessage.msgId)
            return
        }
        // Status 2 marks a click; reportPushStatus checks the id again before sending.
        reportPushStatus(pushMessage, 2)
    }

    @SuppressLint("CheckResult")
    fun reportPushShow(pushMessage: PushMessage) {
        if (pushMessage.pushId <= 0) {
            KLog.w(TAG, "reportPushStatus 非法消息id %d", pushMessage.pushId)
            return
        }
        // status 3 when notifications are enabled, otherwise 1
        val compat = NotificationManagerCompat.from(RuntimeInfo.sAppContext)
        reportPushStatus(pushMessage, if (compat.areNotificationsEnabled()) 3 else 1)
    }

    @SuppressLint("CheckResult")
    fun reportPushStatus(pushMessage: PushMessage, status: Int) {
        // Repeats the id guard because callers can invoke this public method directly with any
        // status.
        if (pushMessage.pushId <= 0) {
            KLog.w(TAG, "reportPushStatus 非法消息id %d", pushMessage.pushId)
            return
        }
        GlobalScope.launch {
            net.reportPushResult(pushMessage.pushId, getChannelId(pushMessage), status)?.let { rsp ->
                KLog.w(
                    TAG, "reportPushResult 上报推送消息 -> code: " + rsp.code + "  msg: " + " " + rsp.msg
                )
            }
        }

    }


    fun isUploadPush(pushMessage: PushMessage): Boolean {
        // Only the exact string "1" opts in; a missing key or any other value, such as "true",
        // gives false.
        if (pushMessage.extras["uploadPush"] == "1") {
            return true
        }
        return false
    }

    fun isLockScreenPush(msg: ScreenPushMsg?): Boolean {
        // A null message never reports; otherwise uploadPush must equal exactly 1.
        if (msg == null) {
            return false
        }
        if (msg.uploadPush == 1) {
            return true
        }
        return false
    }


}
