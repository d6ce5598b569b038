package tv.athena.core.axis

/**
 * A service that Axis initializes once, right after building it.
 */
interface AxisLifecycle {
    fun init()

    fun unInit()
}
