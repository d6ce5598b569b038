package push.api

import android.content.Context

/**
 * Every getter except the primitive ones may return null, so callers must handle a missing part.
 */
interface PushConfig {
    fun getContext(): Context?
    fun getAppKey(): String?
    fun getAppSecret(): String?
    fun getRetryCount(): Int
    fun isDebugMode(): Boolean
    fun isNotificationEnabled(): Boolean
    fun getPushPlatform(): UserProfileProvider?
    fun getMessageRouter(): LogFileProvider?
    fun getReporter(): StatisticsReporter?
    fun getEventCallback(): EventCallback?
    fun getTokenCallback(): PushEventListener?
    fun getListener(): PushMessageListener?
    fun getSmallIconRes(): Int
    fun getDeviceInfo(): DataCallback?
    fun getPushType(): Int
    fun getNotificationChannel(): Int
    fun getStatistics(): ConfigFlags?
}
