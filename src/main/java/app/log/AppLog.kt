/*
 * Forwards each logging call to the logger held in LoggerHolder, dropping it when logging is
 * disabled or no logger is set.
 */
package app.log

object AppLog {

    fun debug(tag: String, msg: String) {
        if (!LoggerHolder.enabled) return

        LoggerHolder.logger?.debug(tag, msg)
    }

    fun error(tag: String, msg: String) {
        if (!LoggerHolder.enabled) return

        // No throwable is passed, so only the message reaches the logger.
        LoggerHolder.logger?.error(tag, msg, null)
    }

    fun error(tag: String, msg: String, error: Throwable) {
        if (!LoggerHolder.enabled) return

        LoggerHolder.logger?.error(tag, msg, error)
    }

    fun error(tag: String, error: Throwable) {
        if (!LoggerHolder.enabled) return

        // The throwable's own message, which may be null, becomes the text.
        LoggerHolder.logger?.error(tag, error.message, error)
    }

    fun info(tag: String, msg: String) {
        if (!LoggerHolder.enabled) return

        LoggerHolder.logger?.info(tag, msg)
    }

    fun warn(tag: String, msg: String) {
        if (!LoggerHolder.enabled) return

        LoggerHolder.logger?.warn(tag, msg)
    }

}
