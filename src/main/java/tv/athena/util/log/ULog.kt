package tv.athena.util.log

import android.util.Log

import tv.athena.util.extension.formatCompat

/**
 * Interface for the log can be replaced, the default is to use the system interface
 */
object ULog {

    /**
     * When null, every call falls back to android.util.Log; once set, all output goes only to this
     * implementation.
     */
    var mLogImpl: UILog? = null

    @JvmStatic
    fun v(tag: String, message: () -> Any) {
        mLogImpl?.apply {
            v(tag, message)
        } ?: run {
            // The lambda is invoked on this path and its result is what gets printed.
            Log.v(tag, message().toString())
        }
    }

    @JvmStatic
    fun d(tag: String, message: () -> Any) {
        mLogImpl?.apply {
            d(tag, message)
        } ?: run {
            Log.d(tag, message().toString())
        }
    }

    @JvmStatic
    fun i(tag: String, message: () -> Any) {
        mLogImpl?.apply {
            i(tag, message)
        } ?: run {
            Log.i(tag, message().toString())
        }
    }

    @JvmStatic
    fun w(tag: String, message: () -> Any) {
        mLogImpl?.apply {
            w(tag, message)
        } ?: run {
            Log.w(tag, message().toString())
        }
    }

    /**
     * With no implementation set, the same fallback applies here as in v: the lambda is
     * called and its result logged.
     */
    @JvmStatic
    fun e(tag: String, message: () -> Any, e: Throwable? = null) {
        mLogImpl?.apply {
            e(tag, message, e)
        } ?: run {
            // The stack trace is appended after the message text, separated by " \n", so one Log.e
            // call carries both.
            Log.e(tag, if (e != null) "${message()}" + " \n" + "Exception occurs at " + Log.getStackTraceString(e) + " \n"
            else "${message()}")
        }
    }

    /**
     * A log interface with format，you can call like this：
     * v(TAG,"idc=%s,clientIp=%s",idc,clientIp)
     */
    @JvmStatic
    fun v(tag: String, format: String, vararg args: Any) {
        mLogImpl?.apply {
            v(tag, format, *args)
        } ?: run {
            // Formatting only happens on the fallback path; a custom implementation receives the
            // raw format and arguments.
            Log.v(tag, format.formatCompat(*args))
        }
    }

    @JvmStatic
    fun d(tag: String, format: String, vararg args: Any) {
        mLogImpl?.apply {
            d(tag, format, *args)
        } ?: run {
            Log.d(tag, format.formatCompat(*args))
        }
    }

    @JvmStatic
    fun i(tag: String, format: String, vararg args: Any) {
        mLogImpl?.apply {
            i(tag, format, *args)
        } ?: run {
            Log.i(tag, format.formatCompat(*args))
        }
    }

    @JvmStatic
    fun w(tag: String, format: String, vararg args: Any) {
        mLogImpl?.apply {
            w(tag, format, *args)
        } ?: run {
            Log.w(tag, format.formatCompat(*args))
        }
    }

    /**
     * Pass an optional exception, you can call like this：
     * e(TAG,"idc=%s,clientIp=%s",error,idc,clientIp)
     */
    @JvmStatic
    fun e(tag: String, format: String, e: Throwable? = null, vararg args: Any) {
        mLogImpl?.apply {
            e(tag, format, e, *args)
        } ?: run {
            // The format is applied first and the stack trace is appended afterwards, so the
            // trace text is never read as format specifiers by formatCompat.
            Log.e(tag,
                    if (e != null)
                        format.formatCompat(*args) + " \n" + "Exception occurs at " + Log.getStackTraceString(e)
                    else
                        format.formatCompat(*args))
        }
    }
}
