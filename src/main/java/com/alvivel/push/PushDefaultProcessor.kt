/*
 * Push event listener that only logs. Each callback writes a fixed message under TAG and never
 * reads its arguments, so payloads, ids, channel types, extras and tokens are dropped.
 * PushSdkConfig creates one instance on first use and hands it to the SDK from getTokenCallback.
 */
package com.alvivel.push

import android.content.Context
import android.content.Intent
import push.api.PushEventListener
import tv.athena.klog.api.KLog

class PushDefaultProcessor : PushEventListener {

    companion object {
        private const val TAG = "PushDefaultProcessorConfig"
    }

    override fun handleIntent(intent: Intent): Boolean {
        KLog.i(TAG, "parseNotification")
        // Always false: this listener never reports an intent as handled.
        return false
    }

    override fun onNotificationArrived(
        msgId: Long,
        payload: ByteArray?,
        channelType: String?,
        context: Context?,
        notificationId: Int
    ) {
        KLog.i(TAG, "onNotificationArrived")
    }

    override fun onNotificationClicked(
        msgId: Long,
        payload: ByteArray?,
        channelType: String?,
        context: Context?,
        notificationId: Int
    ) {
        KLog.i(TAG, "onNotificationClicked")
    }

    override fun onPushMessageReceived(
        msgId: Long,
        payload: ByteArray?,
        channelType: String?,
        context: Context?,
        extras: Map<String, String>?
    ) {
        KLog.i(TAG, "onPushMessageReceived")
    }

    /**
     * The token is logged as arrived whether success is true or false, and its bytes are not
     * stored or forwarded.
     */
    override fun onTokenReceived(
        type: String?,
        token: ByteArray?,
        success: Boolean,
        context: Context?
    ) {
        KLog.i(TAG, "onTokenReceived")
    }


}
