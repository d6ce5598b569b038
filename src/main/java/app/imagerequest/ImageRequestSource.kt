/*
 * Contract for an object that returns a RequestElement when asked.
 */
package app.imagerequest

import element.RequestElement

import kotlin.reflect.jvm.internal.impl.descriptors.p0_2

interface ImageRequestSource : p0_2 {
    fun getRequest(): RequestElement
}
