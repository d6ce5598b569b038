package tv.athena.util.log

/**
 * A wrap interface that adapts to the android logging system. If you want use antilog, you can implement this interface. Then set [ULog.mLogImpl] to use the Log implement.
 */
interface UILog {

    /**
     * Each level has a format variant and a lambda variant; the lambda variant lets the
     * implementation skip building the message when the level is off.
     */
    fun v(tag: String, format: String, vararg args: Any)
    /**
     *  Change to kotlin lambda function, it's a syntax candy
     */
    fun v(tag: String, message: () -> Any)

    fun d(tag: String, format: String, vararg args: Any)

    fun d(tag: String, message: () -> Any)

    fun i(tag: String, format: String, vararg args: Any)

    fun i(tag: String, message: () -> Any)

    fun w(tag: String, format: String, vararg args: Any)

    fun w(tag: String, message: () -> Any)

    /**
     * The error sits before the varargs, so callers passing format arguments must supply an error
     * or null first.
     */
    fun e(tag: String, format: String, error: Throwable? = null, vararg args: Any)

    fun e(tag: String, message: () -> Any, error: Throwable? = null)

}
