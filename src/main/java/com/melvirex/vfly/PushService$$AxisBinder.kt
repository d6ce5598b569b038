package com.melvirex.vfly

import com.midaza.push.PushServiceImpl
import tv.athena.core.axis.AxisProvider

// The Axis framework looks this class up by its name
class `PushService$$AxisBinder` : AxisProvider<PushService> {
    override fun buildAxisPoint(clazz: Class<PushService>): PushService {
        return PushServiceImpl()
    }
}
