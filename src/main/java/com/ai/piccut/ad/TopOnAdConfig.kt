/*
 * Supplies the ad SDK's configuration from the given context. The TopOn key and ID come from
 * string resources, while the logger and the statistics reporter are created lazily on their first
 * request.
 */
package com.ai.piccut.ad

import adcore.AdConfig
import adcore.DebugLogger
import annotation.source.AnalyticsSink
import android.content.Context
import com.ai.piccut.R

class TopOnAdConfig(private val applicationContext: Context) : AdConfig {

    private var debugLogger: DebugLogger? = null

    private var statisticsReporter: AdStatisticsReporter? = null

    override fun getContext(): Context? {
        // Unwraps to the application context even if an activity context was passed in.
        return applicationContext.applicationContext
    }

    override fun getAppKey(): String {
        return applicationContext.getString(R.string.topon_appkey)
    }

    override fun getAppId(): String {
        return applicationContext.getString(R.string.topon_appid)
    }

    override fun getLogger(): DebugLogger? {
        // The lock is the AdConfig class object, shared by all instances, so concurrent first
        // calls still create only one logger for this instance.
        synchronized(AdConfig::class.java) {
            if (debugLogger == null) {
                debugLogger = KLogAdLogger()
            }
        }
        return debugLogger
    }

    override fun getStatisticsReporter(): AnalyticsSink? {
        synchronized(AdConfig::class.java) {
            if (statisticsReporter == null) {
                statisticsReporter = AdStatisticsReporter()
            }
        }
        return statisticsReporter
    }

    companion object
}
