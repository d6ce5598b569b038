/*
 * Declares callbacks for logging a named event, a key-value pair or a string map.
 */
package com.dralavo.davinci

interface AnalyticsListener {
    fun onEvent(event: String)
    fun logEventValue(key: String, value: String)
    fun logEventMap(key: String, map: Map<String, String>)
}
