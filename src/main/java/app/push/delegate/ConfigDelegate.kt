/*
 * Acts as a single shared PushConfig that forwards each query to whatever PushConfig was last
 * passed to setDelegate. When no delegate is set, Int queries return 0, Boolean queries return
 * false, and every other query returns null. setDelegate also starts RuntimeContext with the new
 * config's context before it stores the config.
 */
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
     * Stays null until setDelegate receives a config, so any read before that gets the defaults.
     */
    private var delegate: PushConfig? = null

    /**
     * Exposes the singleton as a static field so Java callers can reach it.
     */
    @JvmField
    val instance: ConfigDelegate = this

    fun setDelegate(config: PushConfig?) {
        // Passing null clears the delegate and still calls RuntimeContext.init, with a null
        // context.
        RuntimeContext.init(config?.getContext())
        delegate = config
    }

    override fun getPushType(): Int {
        // If the delegate itself returns a value, that value passes through unchanged, including a
        // null from nullable queries.
        return delegate?.getPushType() ?:0
    }

    override fun getDataCallback(): DataCallback? {
        return delegate?.getDataCallback()
    }

    override fun getLargeIcon(): Int {
        return delegate?.getLargeIcon() ?:0
    }

    override fun isNotificationEnabled(): Boolean {
        return delegate?.isNotificationEnabled() ?: false
    }

    override fun getPushLogo(): Int {
        return delegate?.getPushLogo() ?: 0
    }

    override fun getConfigFlags(): ConfigFlags? {
        return delegate?.getConfigFlags()
    }

    override fun getAppKey(): String? {
        return delegate?.getAppKey()
    }

    override fun getContext(): Context? {
        return delegate?.getContext()
    }

    override fun getUserProfileProvider(): UserProfileProvider? {
        return delegate?.getUserProfileProvider()
    }

    override fun getAppSecret(): String? {
        return delegate?.getAppSecret()
    }

    override fun getEventCallback(): EventCallback? {
        return delegate?.getEventCallback()
    }

    override fun isDebugMode(): Boolean {
        return delegate?.isDebugMode()?: false
    }

    override fun getLogFileProvider(): LogFileProvider? {
        return delegate?.getLogFileProvider()
    }

    override fun getReporter(): StatisticsReporter? {
        return delegate?.getReporter()
    }

    override fun getSmallIcon(): Int {
        return delegate?.getSmallIcon() ?: 0
    }

    override fun getTokenCallback(): PushEventListener? {
        return delegate?.getTokenCallback()
    }

    override fun getListener(): PushMessageListener? {
        return delegate?.getListener()
    }
}
