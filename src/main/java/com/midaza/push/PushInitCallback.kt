package com.midaza.push

import com.yy.pushsvc.bridge.IPushCallback
import tv.athena.klog.api.KLog

/**
 * Told by the push SDK when its init has finished.
 */
class PushInitCallback : IPushCallback {
    override fun onInitResult(success: Boolean) {
        KLog.i("PushManager", "push sdk init: $success")
    }
}
