/*
 * Sends push show and click reports down two routes gated by ConfigDelegate.getPushType().
 * Listener callbacks run unless the type is 0, and BasePush uploads run unless it is 1, so any
 * other type triggers both.
 */
package app.push.notification

import android.annotation.SuppressLint

import app.push.delegate.ConfigDelegate

import com.melvirex.vfly.bean.PushMessage
import com.yy.pushsvc.BasePush

import tv.athena.klog.api.KLog

/**
 * 汇报推送状态
 */
object PushStatusReporter {
    const val logTag = "reportPushStatus"

    @SuppressLint("CheckResult")
    fun reportClickStatus(pushMessage: PushMessage) {
        // A null listener makes this a no-op even when the push type allows reporting.
        if (ConfigDelegate.getPushType() != 0) {
            (ConfigDelegate.getListener())?.onPushMessageClicked(pushMessage)
        }
    }

    @JvmStatic
    fun reportEfoxClick(pushMsg: PushMessage) {
        KLog.i(logTag, "reportEfoxPushMsgClick channelType: ${pushMsg.channelType}, msgId: ${pushMsg.msgId}, pushId: ${pushMsg.pushId}")
        // The log line is written before the type check, so it appears even when type 1 skips the
        // upload.
        if (ConfigDelegate.getPushType() != 1) {
            BasePush.getInstance().uploadClickEvtToWellato(ConfigDelegate.getContext(), pushMsg.channelType, pushMsg.msgId, pushMsg.pushId)
        }
    }

    @SuppressLint("CheckResult")
    fun reportShowStatus(pushMessage: PushMessage) {
        if (ConfigDelegate.getPushType() != 0) {
            (ConfigDelegate.getListener())?.onPushMessage(pushMessage)
        }
    }

    fun reportEfoxShow(pushMsg: PushMessage) {
        KLog.i(logTag, "reportEfoxPushMsgShow channelType: ${pushMsg.channelType}, msgId: ${pushMsg.msgId}, pushId: ${pushMsg.pushId}")
        if (ConfigDelegate.getPushType() != 1) {
            BasePush.getInstance().uploadNotificationShowEvtToWellato(ConfigDelegate.getContext(), pushMsg.channelType, pushMsg.msgId, pushMsg.pushId, false)
        }
    }
}
