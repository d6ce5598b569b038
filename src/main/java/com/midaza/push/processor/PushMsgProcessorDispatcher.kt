package com.midaza.push.processor

import android.content.Context
import android.content.Intent
import app.cache.DbCache
import app.push.delegate.ConfigDelegate
import app.push.notification.PushPrefs
import app.push.notification.StoredValueReporter
import app.push.payload.IntentPayloadRouter
import app.push.payload.PayloadClassifier
import com.dralavo.commonutil.thread.ThreadUtils

/**
 * Hands each push event to the style processor its payload names (a message on a worker thread); a
 * new token is stored and reported.
 */
class PushMsgProcessorDispatcher : PushCallbackHandler {

    private val payloadClassifier = PayloadClassifier()

    private val intentRouter = IntentPayloadRouter()

    private fun processor(msgBody: ByteArray?): PushCallbackHandler? =
        payloadClassifier.getProcessor(msgBody?.let { String(it, Charsets.UTF_8) } ?: "")

    override fun handleIntent(intent: Intent): Boolean {
        return intentRouter.getProcessor(intent)?.handleIntent(intent) ?: false
    }

    override fun onPushMessageReceived(
        msgId: Long,
        msgBody: ByteArray?,
        channelName: String?,
        context: Context?,
        extraMap: Map<String, String>?
    ) {
        // The SDK's receiver calls on the main thread; the styles wait for their pictures, so they run on a worker
        ThreadUtils.runAsync { processor(msgBody)?.onPushMessageReceived(msgId, msgBody, channelName, context, extraMap) }
    }

    override fun onTokenReceived(type: String?, token: ByteArray?, success: Boolean, context: Context?) {
        ConfigDelegate.getTokenCallback()?.onTokenReceived(type, token, success, context)
        val value = token?.let { String(it, Charsets.UTF_8) }
        if (!success || type == null || value.isNullOrEmpty()) {
            return
        }
        PushPrefs.saveString(PushPrefs.reportTokenKey(type), value)
        ConfigDelegate.getContext()?.let { DbCache.getInstance(it).putString("pushToken", value) }
        StoredValueReporter().reportValue(type, value)
    }

    override fun onNotificationClicked(msgId: Long, msgBody: ByteArray?, channelName: String?, context: Context?, flag: Int) {
        processor(msgBody)?.onNotificationClicked(msgId, msgBody, channelName, context, flag)
    }

    override fun onNotificationArrived(msgId: Long, msgBody: ByteArray?, channelName: String?, context: Context?, flag: Int) {
        processor(msgBody)?.onNotificationArrived(msgId, msgBody, channelName, context, flag)
    }
}
