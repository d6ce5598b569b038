/*
 * Supplies the push SDK with its settings and helper objects. The registration type, upload flag
 * and custom host live in PreferenceUtil, and the companion properties reread them on every
 * access, so changes apply without a restart. The notification switch comes from
 * RemoteConfigCenter instead. Each helper getter builds its helper on the first call and caches it
 * in a private field, so later calls on the same PushSdkConfig return that instance; this lazy
 * caching has no synchronization.
 */
package com.alvivel.push

import android.content.Context
import com.dralavo.commonutil.util.PreferenceUtil
import com.dralavo.config.RemoteConfigCenter
import push.api.ConfigFlags
import push.api.DataCallback
import push.api.EventCallback
import push.api.LogFileProvider
import push.api.PushConfig
import push.api.PushEventListener
import push.api.PushMessageListener
import push.api.StatisticsReporter
import push.api.UserProfileProvider
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

class PushSdkConfig : PushConfig {

    companion object {

        /**
         * Falls back to "push.example" when no custom host has been saved; setCustomHost writes
         * under this same key.
         */
        private fun resolveHost(): String {
            return PreferenceUtil.getString("custom_host", "push.example")
        }

        /**
         * Defaults to 1 when never stored; the getter reads the preference twice, once for the log
         * and once for the returned value.
         */
        var regType: Int
            get() {
                KLog.i("getPushRegType", "getRegType:" + PreferenceUtil.getInt("reg_type", 1))
                return PreferenceUtil.getInt("reg_type", 1)
            }
            set(value) {
                PreferenceUtil.putInt2("reg_type", value)
            }

        /**
         * Defaults to 1, so PushMsgReportToServiceConfig keeps reporting until some other value is
         * stored.
         */
        var pushUploadFlag: Int
            get() {
                KLog.i("getPushUpload", "getPushUpload:" + PreferenceUtil.getInt("push_upload", 1))
                return PreferenceUtil.getInt("push_upload", 1)
            }
            set(value) {
                PreferenceUtil.putInt2("push_upload", value)
            }

        fun setCustomHost(customHost: String) {
            // Stored under the key that resolveHost reads, so getAppSecret returns the new host on
            // its next call.
            PreferenceUtil.putStringLegacy("custom_host", customHost)
        }
    }

    /**
     * Caches for the helpers below; each stays null until its matching getter first runs.
     */
    private var reportConfig: PushMessageListener? = null

    private var messageProcessor: PushEventListener? = null

    private var actionJumper: EventCallback? = null

    private var materialProvider: LogFileProvider? = null

    private var scheduleHandler: StatisticsReporter? = null

    private var tokenBinder: DataCallback? = null

    private var backgroundPolicy: ConfigFlags? = null

    private var profileProvider: UserProfileProvider? = null

    // region Implementation of PushConfig

    override fun getSmallIcon(): Int {
        return R.drawable.push_ic_launcher
    }

    override fun getContext(): Context? {
        return RuntimeInfo.sAppContext
    }

    override fun getListener(): PushMessageListener? {
        // Reading into a local gives the elvis a stable value, and apply stores the new instance
        // so later calls reuse it.
        val current = reportConfig
        return current
            ?: PushMsgReportToServiceConfig().apply {
                reportConfig = this
            }
    }

    override fun getPushType(): Int {
        // Negative stored types become 2, so -1 yields 2, while 0 and positive values pass through
        // unchanged.
        val type = regType.let { if (it < 0) 2 else it }
        KLog.i("VFlyPushConfig", "getRegType:$type")
        return type
    }

    /**
     * Remote config key; getBoolean returns false when no value is available for it.
     */
    val optimizeKey = "pushEnableOptimize"

    override fun isNotificationEnabled(): Boolean {
        return RemoteConfigCenter.getBoolean(optimizeKey, false)
    }

    override fun isDebugMode(): Boolean = false

    override fun getConfigFlags(): ConfigFlags? {
        return backgroundPolicy
            ?: PushBackgroundPolicy().apply {
                backgroundPolicy = this
            }
    }

    // push消息处理模块
    override fun getTokenCallback(): PushEventListener? {
        // Creates a PushDefaultProcessor on first call, so the SDK's listener only logs its
        // events.
        val current = messageProcessor
        return current
            ?: PushDefaultProcessor().apply {
                messageProcessor = this
            }
    }

    override fun getEventCallback(): EventCallback? {
        val current = actionJumper
        return current
            ?: PushActionJumper().apply {
                actionJumper = this
            }
    }

    override fun getLogFileProvider(): LogFileProvider? {
        return materialProvider
            ?: MaterialImageProvider().apply {
                materialProvider = this
            }
    }

    override fun getUserProfileProvider(): UserProfileProvider? {
        return profileProvider
            ?: SimpleUserProfileProvider().apply {
                profileProvider = this
            }
    }

    override fun getAppKey(): String? {
        return null
    }

    override fun getAppSecret(): String? {
        // The app secret slot carries the resolved host string, either the saved custom one or the
        // default.
        return resolveHost()
    }

    override fun getReporter(): StatisticsReporter? {
        return scheduleHandler
            ?: PushScheduleHandler().apply {
                scheduleHandler = this
            }
    }

    override fun getDataCallback(): DataCallback? {
        val current = tokenBinder
        return current
            ?: AppPushTokenBinder().apply {
                tokenBinder = this
            }
    }

    override fun getLargeIcon(): Int {
        return R.drawable.push_ic_launcher
    }

    override fun getPushLogo(): Int {
        // The logo uses its own drawable, while the small and large icons share push_ic_launcher.
        return R.drawable.notification_logo
    }

    // endregion Implementation of PushConfig


}
