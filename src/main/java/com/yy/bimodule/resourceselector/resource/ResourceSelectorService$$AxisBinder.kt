/*
 * Supplies the service: every buildAxisPoint call returns a new ResourceSelectorServiceImpl,
 * whatever class is passed.
 */
package com.yy.bimodule.resourceselector.resource

import tv.athena.core.axis.AxisProvider

class `ResourceSelectorService$$AxisBinder` : AxisProvider<ResourceSelectorService> {
    override fun buildAxisPoint(clz: Class<ResourceSelectorService>): ResourceSelectorService {
        return ResourceSelectorServiceImpl()
    }
}
