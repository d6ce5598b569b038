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

    override fun logEventValue(key: String, value: String) {
        StatsDispatcher.getInstance().onEventWithLabel(key, value)
    }

    override fun logEventMap(key: String, map: Map<String, String>) {
        StatsDispatcher.getInstance().onEventWithMap(key, "", HashMap(map))
    }
}
