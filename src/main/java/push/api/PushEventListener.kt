/*
 * Receives raw push events: intents, incoming messages, token updates, and notification arrival
 * and clicks, each with its id, bytes and payload.
 */
package push.api

import android.content.Context
import android.content.Intent

interface PushEventListener {
    fun handleIntent(intent: Intent): Boolean
    fun onPushMessageReceived(
        pushId: Long,
        msgId: ByteArray?,
        payload: String?,
        context: Context?,
        channelId: Map<String, String>?
    )
    /**
     * Both the token and the payload may be null.
     */
    fun onTokenReceived(token: String?, payload: ByteArray?, cmd: Boolean, context: Context?)
    fun onNotificationClicked(pushId: Long, msgId: ByteArray?, payload: String?, context: Context?, interval: Int)
    fun onNotificationArrived(pushId: Long, msgId: ByteArray?, payload: String?, context: Context?, interval: Int)
}
