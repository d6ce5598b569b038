package com.alvivel.push.api

import com.ai.piccut.util.push.MainServiceImpl
import tv.athena.core.axis.AxisProvider

// The Axis framework looks this class up by its name
class `MainService$$AxisBinder` : AxisProvider<MainService> {
    override fun buildAxisPoint(clazz: Class<MainService>): MainService {
        return MainServiceImpl()
    }
}
