package com.midaza.push.processor

import android.content.Context
import app.push.notification.NotificationHelper
import app.push.notification.PushStatusReporter
import com.google.gson.JsonParser
import com.melvirex.vfly.bean.PushMessage
import tv.athena.klog.api.KLog

/**
 * Plain push (efox payload with title, desc, action and yypushskiplink): a title/text
 * notification.
 */
class CustomPushStyle : DefaultPushCallbackHandler() {

    val tag = "CustomPushStyle"

    override fun onPushMessageReceived(
        msgId: Long,
        msgBody: ByteArray?,
        channelName: String?,
        context: Context?,
        extraMap: Map<String, String>?
    ) {
        val message = msgBody?.let { String(it, Charsets.UTF_8) } ?: return
        KLog.i(tag, "onPushMessageReceived, msgBody = $message")
        val json = try {
            JsonParser().parse(message).asJsonObject
        } catch (e: Exception) {
            return
        }
        val pushMessage = PushMessage.fromMap(NotificationHelper.parsePayload(json))
            .setMsgId(msgId).setChannelType(channelName).build()
        PushStatusReporter.reportShowStatus(pushMessage)
        PushStatusReporter.reportEfoxShow(pushMessage)
        NotificationHelper.sendDefaultNotification(pushMessage)
    }
}
