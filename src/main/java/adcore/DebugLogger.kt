package adcore

/**
 * Log sink of the ad layer.
 */
interface DebugLogger {
    fun debug(tag: String, msg: String)

    fun info(tag: String, msg: String)
}
