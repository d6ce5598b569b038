package tv.athena.klog.api

import kotlin.jvm.functions.Function0
import tv.athena.klog.hide.LogService

/**
 * The log facade. Every call goes to [mLogImpl] when it is set, otherwise to logcat and the log
 * file of [LogService].
 */
@Suppress("UNCHECKED_CAST")
object KLog {

    @JvmStatic
    var mLogImpl: ILog? = null

    private val log: ILog
        get() = mLogImpl ?: LogService.writer

    @JvmStatic
    fun v(tag: String, message: String) = log.v(tag, message)

    @JvmStatic
    fun d(tag: String, message: String) = log.d(tag, message)

    @JvmStatic
    fun i(tag: String, message: String) = log.i(tag, message)

    @JvmStatic
    fun w(tag: String, message: String) = log.w(tag, message)

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, message: String, cause: Throwable? = null) = log.e(tag, message, cause)

    @JvmStatic
    fun v(tag: String, format: String, vararg args: Any?) = log.v(tag, format, *args)

    @JvmStatic
    fun d(tag: String, format: String, vararg args: Any?) = log.d(tag, format, *args)

    @JvmStatic
    fun i(tag: String, format: String, vararg args: Any?) = log.i(tag, format, *args)

    @JvmStatic
    fun w(tag: String, format: String, vararg args: Any?) = log.w(tag, format, *args)

    @JvmStatic
    fun e(tag: String, format: String, vararg args: Any?) = log.e(tag, format, null, *args)

    @JvmStatic
    fun e(tag: String, format: String, cause: Throwable?, vararg args: Any?) =
        log.e(tag, format, cause, *args)

    @JvmStatic
    fun v(tag: String, message: () -> Any?) = log.v(tag, message as Function0<*>)

    @JvmStatic
    fun d(tag: String, message: () -> Any?) = log.d(tag, message as Function0<*>)

    @JvmStatic
    fun i(tag: String, message: () -> Any?) = log.i(tag, message as Function0<*>)

    @JvmStatic
    fun w(tag: String, message: () -> Any?) = log.w(tag, message as Function0<*>)

    @JvmStatic
    @JvmOverloads
    fun e(tag: String, message: () -> Any?, cause: Throwable? = null) =
        log.e(tag, message as Function0<*>, cause)
}
