package com.midaza.push.processor

import android.content.Context
import tv.athena.klog.api.KLog

/**
 * Log-request push (biz_type log_style): shows nothing, the request is logged.
 */
class PushLogStyle : DefaultPushCallbackHandler() {
    override fun onPushMessageReceived(
        msgId: Long,
        msgBody: ByteArray?,
        channelName: String?,
        context: Context?,
        extraMap: Map<String, String>?
    ) {
        KLog.i("PushLogStyle", "log request msgId=$msgId channel=$channelName")
    }
}
