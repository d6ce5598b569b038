package app.log

/**
 * Log sink used by AppLog; error is the only call where message and throwable may be null.
 */
interface Logger {

    /**
     * print the warn level log
     * @param tag
     * *
     * @param msg
     */
    fun warn(tag: String, msg: String)

    /**
     * print the debug level log
     * @param tag
     * *
     * @param msg
     */
    fun debug(tag: String, msg: String)

    /**
     * print thre error level log
     * @param thread
     * *
     * @param msg
     * *
     * @param throwable
     */
    fun error(thread: String, msg: String?, throwable: Throwable?)

    /**
     * print the info leve log
     * @param thread
     * *
     * @param msg
     */
    fun info(thread: String, msg: String)
}
