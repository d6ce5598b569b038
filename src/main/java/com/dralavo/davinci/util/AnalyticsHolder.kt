/*
 * Forwards analytics events through a companion object to whatever listener
 * EditorServices.analytics() returns, so callers can use AnalyticsHolder itself as an
 * AnalyticsListener.
 */
package com.dralavo.davinci.util

import com.dralavo.davinci.AnalyticsListener
import com.dralavo.davinci.editor.EditorServices

/**
 * 使用的编辑器App提供实现替换
 */
class AnalyticsHolder {
    companion object : AnalyticsListener {
        override fun logEventValue(key: String, value: String) {
            // When no analytics service is registered, the call yields null and the event is
            // dropped.
            EditorServices.analytics()?.run {
                logEventValue(key, value)
            }
        }

        override fun logEventMap(key: String, map: Map<String, String>) {
            EditorServices.analytics()?.run {
                logEventMap(key, map)
            }
        }

        override fun onEvent(key: String) {
            EditorServices.analytics()?.run {
                onEvent(key)
            }
        }
    }
}
