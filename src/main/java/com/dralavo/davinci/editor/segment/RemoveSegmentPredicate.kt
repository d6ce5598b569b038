/*
 * Works as a boolean predicate that matches an item record whose createdAt equals the settable
 * segmentPath.
 */
package com.dralavo.davinci.editor.segment

import kotlin.jvm.internal.Lambda

internal class RemoveSegmentPredicate protected constructor() : Lambda<Boolean>(0), (ObriLix.ItemRecord) -> Boolean {
    var segmentPath: String? = null
    override fun invoke(it: ObriLix.ItemRecord): Boolean = it.createdAt == segmentPath
}
