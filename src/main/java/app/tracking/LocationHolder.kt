/*
 * Supplies the current PositionInfo, or null when none is available.
 */
package app.tracking

interface LocationHolder {
    fun getLocation(): PositionInfo?
}
