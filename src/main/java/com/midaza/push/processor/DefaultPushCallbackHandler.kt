package com.midaza.push.processor

import android.content.Context
import android.content.Intent

/**
 * Ignores every push event; each style overrides the ones it handles.
 */
open class DefaultPushCallbackHandler : PushCallbackHandler {
    override fun handleIntent(intent: Intent): Boolean = false

    override fun onPushMessageReceived(
        msgId: Long,
        msgBody: ByteArray?,
        channelName: String?,
        context: Context?,
        extraMap: Map<String, String>?
    ) {
    }

    override fun onTokenReceived(type: String?, token: ByteArray?, success: Boolean, context: Context?) {
    }

    override fun onNotificationClicked(msgId: Long, msgBody: ByteArray?, channelName: String?, context: Context?, flag: Int) {
    }

    override fun onNotificationArrived(msgId: Long, msgBody: ByteArray?, channelName: String?, context: Context?, flag: Int) {
    }
}
