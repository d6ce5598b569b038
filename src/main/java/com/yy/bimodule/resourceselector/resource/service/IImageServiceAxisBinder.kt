/*
 * Supplies IImageService to the axis lookup, building a new GlideImageService on every
 * buildAxisPoint call and ignoring the Class argument.
 */
package com.yy.bimodule.resourceselector.resource.service

import image.glide.GlideImageService
import tv.athena.core.axis.AxisProvider

class `IImageService$$AxisBinder` : AxisProvider<IImageService> {

    override fun buildAxisPoint(c: Class<IImageService>): IImageService = GlideImageService()
}
