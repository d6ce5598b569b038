package com.dralavo.davinci

/**
 * Analytics sink taking a bare event name, a category/action pair, or a name with string
 * parameters.
 */
interface AnalyticsListener {
    fun onEvent(event: String)
    fun trackEvent(category: String, action: String)
    fun trackEventWithParams(event: String, params: Map<String, String>)
}
