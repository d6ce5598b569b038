/*
 * Sets up the push SDK and the notification channels, and wraps account binding and token
 * reporting. init2 maps the configured push type to a register type and fills the shared
 * OptionConfig. Only in the main process does it then set up prefs, template icons, the sync
 * period, the register channel and the DNS name, and finally start BasePush with msgProcessor as
 * its message handler. Notification channels are created in every process. msgProcessor and
 * registChannel are single instances shared by the SDK and this object's methods.
 */
package com.midaza.push

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Process
import android.text.TextUtils
import android.util.Pair
import app.push.delegate.ConfigDelegate
import app.push.notification.PushPrefs
import app.push.notification.StoredValueReporter
import com.midaza.push.processor.PushCallbackHandler
import com.midaza.push.processor.PushMsgProcessorDispatcher
import com.yy.pushsvc.BasePush
import com.yy.pushsvc.core.AppInfo
import com.yy.pushsvc.core.OptionConfig
import com.yy.pushsvc.core.config.ReportThirdTokenOption
import com.yy.pushsvc.newregist.RegisterType
import com.yy.pushsvc.services.report.PushReporter
import com.yy.pushsvc.template.TemplateConfig
import push.api.PushConfig
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.heavy

object PushManager {

    /**
     * The same dispatcher is handed to BasePush.init and used by parseNotification, so SDK
     * callbacks and intents parsed here both go through one object.
     */
    @JvmField
    val msgProcessor: PushCallbackHandler = PushMsgProcessorDispatcher()

    @JvmField
    val registChannel = RegistChannel()

    @JvmStatic
    private fun log(msg: String) {
        KLog.i("PushManager", msg)
    }

    /**
     * Returns the same drawable for any width and height; the template config calls it when a
     * template image fails to load.
     */
    fun getFailImageRes(width: Int, height: Int): Int = R.drawable.push_bg

    fun init2(context: Context?, pushConfig: PushConfig?) {

        if (context == null) {
            KLog.e("PushManager", "VFlyYYPushManager context is NULL !")
            return
        }

        // Push types 0, 1 and 2 map to the three register types; any other value, or a null
        // config, passes null to setRegistType.
        val registType = when (pushConfig?.getPushType()) {
            0 -> RegisterType.MID_PLATFORM
            1 -> RegisterType.BIZ_PLATFORM
            2 -> RegisterType.MID_BIZ_PLATFORM
            else -> null
        }
        BasePush.getInstance().setRegistType(registType)
        BasePush.getInstance().setLogHandler { log(it) }

        val rto = ReportThirdTokenOption()
        // 172800000 ms is 48 × 60 × 60 × 1000.
        rto.setReportInterval(172800000) //每两天上报一次token
        // The elvis binds tighter than &&, so optimisation is on only when a config exists and its
        // notification flag is true.
        rto.setEnableOptimize(pushConfig != null && pushConfig.isNotificationEnabled() ?: false)

        val option = OptionConfig.instance()
        option.setOptTestModle(false) //是否是内部测试环境
            .setOptInnerOnShow(false) //app处于前台，push到来时不回调show 方法
            .setOptEnableTemplate(true) //是否支持模板消息，false不能收到模板消息
            .setOptEnableOutline(pushConfig?.isDebugMode() ?: false) //是否输出push的log
            .setReportThirdTokenOption(rto) //上报third token的options

        // Ext report is only ever switched on here; when the pref is false, setOptEnableExtReport
        // is not called at all.
        val enable = PushPrefs.isExtReportEnabled()
        KLog.e("PushManager", "setOptEnableExtReport = $enable")
        if (enable) { // true开启上报 , false禁止上报
            option.setOptEnableExtReport(true)
        }

        // Everything in this block runs only in the main process; other processes get just the
        // option setup above and the channels below.
        if (isMainProcess(context.applicationContext as Application)) {

            PushPrefs.init(context.applicationContext as Application)
            KLog.d("PushManager", "main process init")

            // A non-empty app key turns the test-mode option back on after it was set false above;
            // the key itself is only logged.
            val url = pushConfig?.getAppKey()
            if (!TextUtils.isEmpty(url)) {
                option.setOptTestModle(true)
                KLog.i("PushManager", " main process init setPushTestEnvIp $url")
            }

            KLog.i(
                "PushManager",
                " large icon : ${pushConfig?.getLargeIcon() ?: 0},small icon:${pushConfig?.getSmallIcon() ?: 0}"
            )

            val config = TemplateConfig()
                .setNofiticationIcon(pushConfig?.getSmallIcon() ?: 0, pushConfig?.getLargeIcon() ?: 0)
                .setImgFailCallback { width, height -> getFailImageRes(width, height) }
            BasePush.getInstance().setTemplateConfig(config)

            val debug = ConfigDelegate.instance
            // A configured type above zero is used as is. Otherwise visible flags give 5 × 60 =
            // 300, and hidden or missing flags give 60 × 60 × 24 = 86400.
            var type = debug.getConfigFlags()?.getType() ?: 0
            if (type <= 0) {
                type =
                    if (debug.getConfigFlags()?.isVisible() == true)
                        (5 * 60)
                    else (60 * 60 * 24)
            }
            BasePush.getInstance().setAccountSyncPeriod(type)

            PushReporter.getInstance().setCloseWellato(true)
            BasePush.getInstance().setIRegistChannel(registChannel)

            // The DNS name is taken from the app secret and applied only when that value is
            // neither null nor blank.
            val dns = pushConfig?.getAppSecret()
            if (!dns.isNullOrBlank()){
                AppInfo.instance().setDNSName(context, dns)
            }

            // Init comes last in this block, so the register type, log handler, template config,
            // sync period and register channel are already set when the SDK starts.
            BasePush.getInstance().init(context.applicationContext, PushInitCallback(), msgProcessor)
        }

        // Runs whether or not this is the main process.
        createNotificationChannels(context)

    }

    /**
     * Returns true only when a running process has this pid and a name exactly equal to the
     * package name. A secondary process whose name adds a suffix gets false. No match, or any
     * exception (including a null process list during iteration), also yields false.
     */
    fun isMainProcess(application: Application): Boolean {
        try {
            val am = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningProcesses = am.runningAppProcesses
            val packageName = application.packageName
            val myPid = Process.myPid()
            for (info in runningProcesses) {
                if (info.pid == myPid && packageName == info.processName) {
                    return true
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Passes the shared processor's Boolean result through unchanged.
     */
    fun parseNotification(intent: Intent): Boolean {
        return msgProcessor.handleIntent(intent)
    }

    /**
     * Icons come from ConfigDelegate, not from the PushConfig given to init2. The first value is
     * the small icon and the second the large one.
     */
    fun getNotificationIcons(): Pair<Int, Int> {
        val debug = ConfigDelegate.instance
        return Pair(debug.getSmallIcon(), debug.getLargeIcon())
    }

    /**
     * The uid is stored before binding so that unBindAccount2 can later unbind without being given
     * it.
     */
    fun bindAccount2(uid: String) {
        PushPrefs.setBindAccountUid(uid)
        BasePush.getInstance().bindAccount(uid, 2, "")
    }

    /**
     * A null or empty uid falls back to the stored uid, and no unbind call is made when nothing is
     * stored. The stored uid is reset to an empty string in every case.
     */
    fun unBindAccount2(uid: String?) {

        if (TextUtils.isEmpty(uid)) {

            val oldPair = PushPrefs.getBindAccountUid()

            oldPair?.apply {
                BasePush.getInstance().unBindAccount(this)
            }
        } else {
            BasePush.getInstance().unBindAccount(uid)
        }
        PushPrefs.setBindAccountUid("")
    }

    /**
     * Reports stored values for ten channel names on the background executor and returns without
     * waiting. PushServiceImpl.clearToken clears the same ten names.
     */
    fun reportTokenToVFly() {
        heavy {
            val storedValueReporter = StoredValueReporter()
            storedValueReporter.reportStored("FCM")
            storedValueReporter.reportStored("HUAWEI")
            storedValueReporter.reportStored("Xiaomi")
            storedValueReporter.reportStored("Meizu")
            storedValueReporter.reportStored("vivo")
            storedValueReporter.reportStored("OPPO")
            storedValueReporter.reportStored("GeTui")
            storedValueReporter.reportStored("JiGuang")
            storedValueReporter.reportStored("Umeng")
            storedValueReporter.reportStored("yypush")
        }.runOn(CoroutinesTask.BG).run()
    }

    /**
     * Does nothing below API 26. createNotificationChannel accepts an already-registered id, so
     * repeated init2 calls re-run this without error.
     */
    @SuppressLint("WrongConstant")
    fun createNotificationChannels(context: Context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val mNotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // 注册默认优先级的通知渠道
            val defaultNotificationChannelId =
                context.getString(R.string.default_notification_channel_id)
            val defaultNotificationChannelName =
                context.getString(R.string.default_notification_channel_name)
            val defaultChannel = NotificationChannel(
                defaultNotificationChannelId,
                defaultNotificationChannelName,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            mNotificationManager.createNotificationChannel(defaultChannel)

            // 注册高优先级的通知渠道
            val highNotificationChannelId =
                context.getString(R.string.high_notification_channel_id)
            val highNotificationChannelName =
                context.getString(R.string.high_notification_channel_name)
            val highChannel = NotificationChannel(
                highNotificationChannelId,
                highNotificationChannelName,
                NotificationManager.IMPORTANCE_HIGH
            )
            mNotificationManager.createNotificationChannel(highChannel)

            // 注册最高优先级的通知渠道
            val maxNotificationChannelId =
                context.getString(R.string.max_notification_channel_id)
            val maxNotificationChannelName =
                context.getString(R.string.max_notification_channel_name)
            val maxchannel = NotificationChannel(
                maxNotificationChannelId,
                maxNotificationChannelName,
                NotificationManager.IMPORTANCE_MAX
            )
            // Lights, vibration, private lock-screen visibility and the badge are set only on the
            // max channel; the default and high channels keep their platform defaults.
            maxchannel.enableLights(true)
            maxchannel.enableVibration(true)
            maxchannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            maxchannel.importance = NotificationManager.IMPORTANCE_MAX
            maxchannel.setShowBadge(true)
            mNotificationManager.createNotificationChannel(maxchannel)
        }
    }
}
