/*
 * Shared logging state: off by default, with a logcat logger preset.
 */
package app.log

/**
 * logger holder
 */
internal object LoggerHolder {

    var enabled = false

    var logger: Logger? = LogcatLogger()
}
