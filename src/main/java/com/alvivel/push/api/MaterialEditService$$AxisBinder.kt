/*
 * Binds MaterialEditService to a newly created MaterialEditServiceImpl on each buildAxisPoint
 * call, ignoring the class argument.
 */
package com.alvivel.push.api

import materialedit.MaterialEditServiceImpl
import tv.athena.core.axis.AxisProvider

class `MaterialEditService$$AxisBinder` : AxisProvider<MaterialEditService> {
    override fun buildAxisPoint(clazz: Class<MaterialEditService>): MaterialEditService {
        return MaterialEditServiceImpl()
    }
}
