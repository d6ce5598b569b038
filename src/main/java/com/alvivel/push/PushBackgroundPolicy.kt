/*
 * Push SDK flags: enabled only while MainService reports the app as backgrounded, else false; type
 * is 24*60*60 = 86400; never visible.
 */
package com.alvivel.push

import com.alvivel.push.api.MainService
import push.api.ConfigFlags
import tv.athena.core.axis.Axis

class PushBackgroundPolicy : ConfigFlags {
    override fun isEnabled(): Boolean {
        return Axis.getService(MainService::class.java)?.appIsBackGround ?: false
    }

    override fun getType(): Int {
        return 24 * 60 * 60
    }

    override fun isVisible(): Boolean {
        return false
    }
}
