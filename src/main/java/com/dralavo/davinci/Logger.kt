/*
 * Logging contract: one method for throwables, one for prioritized, tagged messages.
 */
package com.dralavo.davinci

/**
 * Log 输出
 *
 */
interface Logger {
    fun logThrowable(throwable: Throwable)
    fun log(priority: Int, tag: String, msg: String)
}
