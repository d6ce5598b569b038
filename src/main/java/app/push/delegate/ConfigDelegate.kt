package app.push.delegate

import android.content.Context
import com.dralavo.commonutil.system.RuntimeContext
import push.api.ConfigFlags
import push.api.DataCallback
import push.api.EventCallback
import push.api.LogFileProvider
import push.api.PushConfig
import push.api.PushEventListener
import push.api.PushMessageListener
import push.api.StatisticsReporter
import push.api.UserProfileProvider

/**
 * Forwards every call to the configured delegate, or returns a default value when none is set.
 */
object ConfigDelegate : PushConfig {

    /**
     * Holds the only configuration this object forwards to; while it is null every getter falls
     * back to 0, false or null.
     */
    private var delegate: PushConfig? = null

    /**
     * Passes the new config's context to RuntimeContext before storing it, so a null config hands
     * null onward and also clears the delegate.
     */
    fun setDelegate(config: PushConfig?) {
        RuntimeContext.f(config?.context)
        delegate = config
    }

    override fun getPushType(): Int {
        // 0 is returned when no delegate is set, the same default used for the other Int getters.
        return delegate?.pushType ?:0
    }

    override fun getDeviceInfo(): DataCallback? {
        return delegate?.deviceInfo
    }

    override fun getSmallIconRes(): Int {
        return delegate?.smallIconRes ?:0
    }

    override fun isNotificationEnabled(): Boolean {
        // Reads as disabled until a delegate is installed.
        return delegate?.isNotificationEnabled ?: false
    }

    override fun getNotificationChannel(): Int {
        return delegate?.notificationChannel ?: 0
    }

    override fun getStatistics(): ConfigFlags? {
        return delegate?.statistics
    }

    override fun getAppKey(): String? {
        return delegate?.appKey
    }

    override fun getContext(): Context? {
        return delegate?.context
    }

    override fun getPushPlatform(): UserProfileProvider? {
        return delegate?.pushPlatform
    }

    override fun getAppSecret(): String? {
        return delegate?.appSecret
    }

    override fun getEventCallback(): EventCallback? {
        return delegate?.eventCallback
    }

    override fun isDebugMode(): Boolean {
        return delegate?.isDebugMode?: false
    }

    override fun getMessageRouter(): LogFileProvider? {
        return delegate?.messageRouter
    }

    override fun getReporter(): StatisticsReporter? {
        return delegate?.reporter
    }

    override fun getRetryCount(): Int {
        return delegate?.retryCount ?: 0
    }

    override fun getTokenCallback(): PushEventListener? {
        return delegate?.tokenCallback
    }

    override fun getListener(): PushMessageListener? {
        return delegate?.listener
    }
}
