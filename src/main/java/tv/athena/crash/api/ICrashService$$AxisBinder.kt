package tv.athena.crash.api

import tv.athena.core.axis.AxisProvider
import tv.athena.crash.impl.CrashService

// The Axis framework looks this class up by its name
class `ICrashService$$AxisBinder` : AxisProvider<ICrashService> {
    override fun buildAxisPoint(clazz: Class<ICrashService>): ICrashService {
        return CrashService()
    }
}
