package tv.athena.klog.api

import kotlin.jvm.functions.Function0

/**
 * A log implementation that [KLog] forwards to once it is set as [KLog.mLogImpl].
 */
interface ILog {
    fun d(tag: String, message: Function0<*>)

    fun e(tag: String, message: Function0<*>, cause: Throwable?)

    fun i(tag: String, message: Function0<*>)

    fun v(tag: String, message: Function0<*>)

    fun w(tag: String, message: Function0<*>)

    fun d(tag: String, message: String)

    fun e(tag: String, message: String, cause: Throwable?)

    fun i(tag: String, message: String)

    fun v(tag: String, message: String)

    fun w(tag: String, message: String)

    fun d(tag: String, format: String, vararg args: Any?)

    fun e(tag: String, format: String, cause: Throwable?, vararg args: Any?)

    fun i(tag: String, format: String, vararg args: Any?)

    fun v(tag: String, format: String, vararg args: Any?)

    fun w(tag: String, format: String, vararg args: Any?)

    fun logcatVisible(visible: Boolean)
}
