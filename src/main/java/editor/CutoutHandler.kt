package editor

import app.stats.StatsDispatcher
import com.dralavo.davinci.AnalyticsListener

/**
 * The editor's statistics sink (DavinciOption.cutoutClass), handed on to the app's stats.
 */
class CutoutHandler : AnalyticsListener {

    override fun onEvent(event: String) {
        StatsDispatcher.getInstance().onEvent(event)
    }

    override fun trackEvent(category: String, action: String) {
        StatsDispatcher.getInstance().onEventWithLabel(category, action)
    }

    override fun trackEventWithParams(event: String, params: Map<String, String>) {
        StatsDispatcher.getInstance().onEventWithMap(event, "", HashMap(params))
    }
}
