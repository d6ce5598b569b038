/*
 * Passes screen-lock push bodies to dealScreenPushMsg, but only on API 28 (Android 9) and below.
 * On newer versions, received messages are only logged. The style never claims intents and only
 * records a stats event on click.
 */
package com.midaza.push.processor

import android.content.Context
import android.content.Intent
import android.os.Build
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.midaza.push.lockscreen.dealScreenPushMsg
import app.stats.StatsDispatcher
import tv.athena.klog.api.KLog

class ScreenLockStyle : DefaultPushCallbackHandler() {

    val tag = "ScreenLockStyle"

    /**
     * Always returns false, so this style never handles a notification intent.
     */
    override fun handleIntent(intent: Intent): Boolean {
        return false
    }

    override fun onNotificationClicked(
        msgId: Long,
        msgBody: ByteArray?,
        channelName: String?,
        context: Context?,
        flag: Int
    ) {
        StatsDispatcher.getInstance()
            .onEventWithLabel("OnNotificationClicked", "ScreenLockStyle")

    }

    override fun onPushMessageReceived(
        msgId: Long,
        msgBody: ByteArray?,
        channelName: String?,
        context: Context?,
        extraMap: Map<String, String>?
    ) {
        // The logged flag is true on API 29 and above, the same versions the next check skips.
        KLog.i(tag, "android >10:${Build.VERSION.SDK_INT > Build.VERSION_CODES.P}")
        //消息体
        if (msgBody != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            val message = String(msgBody, Charsets.UTF_8)
            var json: JsonObject? = null
            try {
                json = JsonParser().parse(message).asJsonObject
            } catch (ex: Exception) {
            }
            // json is still null when parsing failed, and it is passed on anyway.
            dealScreenPushMsg(context, channelName, msgId, json)
        }
    }
}
