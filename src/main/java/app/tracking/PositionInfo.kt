/*
 * Pairs a name with a Position from Kotlin's incremental components.
 */
package app.tracking

import kotlin.reflect.jvm.internal.impl.incremental.components.Position

interface PositionInfo {
    val name: String

    val position: Position
}
