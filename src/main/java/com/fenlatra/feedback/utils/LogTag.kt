/*
 * Supplies one fixed log tag shared by both feedback status listeners.
 */
package com.fenlatra.feedback.utils

internal object LogTag {
    private val logTag: String = "LogReportUtils"

    @JvmStatic
    fun getLogTag(): String {
        return logTag
    }
}
