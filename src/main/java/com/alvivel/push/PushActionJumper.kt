/*
 * Receives action strings from the push SDK, logs each one, and passes it to MainService.start
 * with the application context. When Axis has no MainService, the action is only logged.
 */
package com.alvivel.push

import com.alvivel.push.api.MainService
import push.api.EventCallback
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

class PushActionJumper : EventCallback {

    private val tag = "PushActionJumpConfig"

    override fun onEvent(action: String) {
        KLog.i(tag, "action:$action")
        val mainService = Axis.getService(MainService::class.java)
        mainService?.start(RuntimeInfo.sAppContext, action)

    }

}
