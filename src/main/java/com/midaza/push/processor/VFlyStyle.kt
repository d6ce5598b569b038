/*
 * Handles data pushes delivered as a key-value map and routes notification taps to the app's event
 * callback. On receipt, it builds a PushMessage with picture, big-picture and button fields from
 * the map and tries a multi-style notification, falling back to a default one. Taps arrive either
 * as intent extras in handleIntent, which reports the click, or as a raw body in
 * onNotificationClicked, which only forwards the action.
 */
package com.midaza.push.processor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.melvirex.vfly.bean.PushMessage
import app.push.delegate.ConfigDelegate
import app.push.notification.NotificationHelper
import app.push.notification.PushStatusReporter
import tv.athena.klog.api.KLog

class VFlyStyle : DefaultPushCallbackHandler() {

    val tag = "VFlyStyle"

    /**
     * Returns true only for a non-empty action, after reporting the click and forwarding the
     * tagged action; missing extras or an empty action return false.
     */
    override fun handleIntent(intent: Intent): Boolean {
        val bundle = intent.extras
        bundle?.let {
            val data = HashMap<String, String>()
            for (key in bundle.keySet()) {
                val value = getExtraString(bundle, key)
                if (null != value) {
                    data[key] = value
                }
            }
            data["from"] = "1"
            val pushMessage = PushMessage.fromMap(data).build()

            val action = pushMessage.action
            if (!action.isNullOrEmpty()) {
                KLog.i(
                    tag,
                    "parseNotificationon ClickNotification channel=%s action=%s", "fcm", action
                )

                // 点击统计
                PushStatusReporter.reportClickStatus(pushMessage)

                // 页面跳转
                ConfigDelegate.getEventCallback()?.onEvent(NotificationHelper.appendPushActionTag(action))

                return true
            } else {
                KLog.w(
                    tag,
                    "parseNotificationon title=%s 跳转地址为空", "fcm"
                )
            }
        }

        return false
    }

    fun getExtraString(bundle: Bundle, key: String): String? {
        val value = bundle[key] ?: return null
        return if (value is String) {
            value
        } else value.toString()
    }


    /**
     * Parses the body as a JSON PushMessage and forwards its action without reporting a click. A
     * null body does nothing.
     */
    override fun onNotificationClicked(
        msgId: Long,
        msgBody: ByteArray?,
        channelName: String?,
        context: Context?,
        flag: Int
    ) {
        //消息体
        if (msgBody != null) {
            val message = String(msgBody, Charsets.UTF_8)

            //消息体
            PushMessage.fromJson(message).setMsgId(msgId).setChannelType(channelName).build()?.run {
                this.action?.let {
                    KLog.i(
                        tag,
                        "onNotificationClicked channel=%s action=%s", channelName, it
                    )

                    // 页面跳转
                    ConfigDelegate.getEventCallback()?.onEvent(NotificationHelper.appendPushActionTag(it))
                }
            }


            KLog.i(tag, "getStringExtra msgBody = $message")
        }
    }

    /**
     * multiStyle is null when extraMap is null; missing map keys become empty strings.
     */
    override fun onPushMessageReceived(
        msgId: Long,
        msgBody: ByteArray?,
        channelName: String?,
        context: Context?,
        extraMap: Map<String, String>?
    ) {

        //多样式消息信息
        val multiStyle = extraMap?.let {
            PushMessage.MultiStyle(
                it["pic"] ?: "",
                it["big_pic"] ?: "",
                it["btn_text"] ?: ""
            )
        }

        //消息体
        val message = PushMessage.fromMap(extraMap).setMultiStyle(multiStyle).setMsgId(msgId).build()

        message?.run {

            //上报展示统计
            PushStatusReporter.reportShowStatus(this)

            // The action is read from the raw map, not from the built message, and no action means
            // no notification.
            extraMap?.get("action")?.let {
                // Only style 1, 2 or 3 is shown, since 1 until 4 excludes 4. Other values are
                // counted as shown but display nothing.
                if (style in 1 until 4) {
                    // When the multi-style attempt returns false, a default notification is sent
                    // instead.
                    if (!NotificationHelper.showMultiStyle(this)) {
                        NotificationHelper.sendDefaultNotification(this)
                        KLog.e("whs", "dealMultiStylePushMessage fail")
                    }
                }
            }
        }
    }
}
