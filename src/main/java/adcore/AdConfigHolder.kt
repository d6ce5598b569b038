package adcore

import android.content.Context
import annotation.source.AnalyticsSink

/**
 * Holds the config the ad service was initialised with; empty until init has finished.
 */
object AdConfigHolder {
    private var config: AdConfig? = null

    fun setConfig(config: AdConfig) {
        this.config = config
    }

    fun getConfig(): AdConfig? = config

    val context: Context?
        get() = config?.context

    val debugLogger: DebugLogger?
        get() = config?.logger

    fun getAnalyticsSink(): AnalyticsSink? = config?.statisticsReporter
}
