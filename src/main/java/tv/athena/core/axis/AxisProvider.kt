package tv.athena.core.axis

/**
 * Builds the implementation of one service interface; Axis finds it as the class
 * `<interface name>$$AxisBinder`.
 */
interface AxisProvider<T> {
    fun buildAxisPoint(clazz: Class<T>): T
}
