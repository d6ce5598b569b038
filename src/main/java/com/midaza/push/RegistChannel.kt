/*
 * Receives token registrations from the push SDK and only logs the type and token under a fixed
 * tag.
 */
package com.midaza.push

import com.yy.pushsvc.IRegistChannel
import tv.athena.klog.api.KLog

class RegistChannel : IRegistChannel{
    @JvmField
    val tag = "PushRegistChannel"
    override fun onRegToken(type: String?, token: String?) {
        KLog.i(tag,"type:$type token:$token")
    }
}
