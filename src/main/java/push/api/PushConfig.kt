/*
 * Holds everything the push code reads at setup: the context, app key and secret, icon values as
 * Int, mode flags, and the optional providers and listeners it calls back.
 */
package push.api

import android.content.Context

interface PushConfig {
    fun getContext(): Context?
    fun getAppKey(): String?
    fun getAppSecret(): String?
    fun getSmallIcon(): Int
    fun isDebugMode(): Boolean
    fun isNotificationEnabled(): Boolean
    /**
     * Every provider and listener getter may return null.
     */
    fun getUserProfileProvider(): UserProfileProvider?
    fun getLogFileProvider(): LogFileProvider?
    fun getReporter(): StatisticsReporter?
    fun getEventCallback(): EventCallback?
    fun getTokenCallback(): PushEventListener?
    fun getListener(): PushMessageListener?
    fun getLargeIcon(): Int
    fun getDataCallback(): DataCallback?
    fun getPushType(): Int
    fun getPushLogo(): Int
    fun getConfigFlags(): ConfigFlags?
}
