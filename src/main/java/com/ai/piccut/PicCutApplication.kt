/*
 * Bootstraps the app process: it sets up runtime info and routing before onCreate, then
 * preferences, logging, request metadata and stats listeners in every process. Ads, HTTP clients,
 * lifecycle tracking, image services, cleanup and deferred remote config run only in the main
 * process, and push starts in every process. The order of calls matters: checkForegroundLaunch
 * must set isForegroundLaunch before initAds and initAsync read it, and observeAppLifecycle feeds
 * the onForeground flag that appIsBackGround reports.
 */
package com.ai.piccut

import app.ad.AdIdManager
import adcore.AdManager
import analytics.EventLogger
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.ai.piccut.ad.ActivityTracker
import com.ai.piccut.ad.TopOnAppOpenAdLoader
import com.ai.piccut.edit.VeServiceProvider
import com.ai.piccut.edit.serverapi.ServerAIApiCreator
import com.ai.piccut.util.AdHelper
import com.ai.piccut.util.InstallReferenceHelper
import com.ai.piccut.util.push.registerAdConfigKeys
import com.ai.piccut.util.push.watchPushCustomHost
import com.ai.piccut.util.push.watchPushUpload
import com.ai.piccut.util.push.watchRegType
import com.alibaba.android.arouter.launcher.ARouter
import com.google.firebase.FirebaseApp
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.thread.ThreadUtils
import com.dralavo.commonutil.util.FileUtil
import com.dralavo.commonutil.util.PreferenceUtil
import com.dralavo.commonutil.util.TestAddressPrefs
import com.dralavo.config.RemoteConfigCenter
import com.dralavo.davinci.util.DeBitmapLoader
import com.alvivel.push.PushSdkConfig
import com.melvirex.vfly.PushService
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.fenlatra.net.CompositeRequestInitializer
import com.fenlatra.net.NetApiCreator
import com.fenlatra.net.RequestData
import com.fenlatra.util.DeviceInfo
import com.xdavinci.config.AdConfigUtil
import app.environment.AppEnvironment
import image.ImageServiceLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.log2.LogInitializer
import app.network.NetworkConfig
import app.network.NetworkCallback
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import startup.StartupAdHandler
import stats.WellatoStatsReporter
import app.stats.StatsDispatcher
import tv.athena.config.manager.AppConfig
import tv.athena.core.axis.Axis
import tv.athena.http.api.IHttpService
import tv.athena.klog.api.KLog
import tv.athena.util.FP
import tv.athena.util.RuntimeInfo
import app.util2.isMainProcess
import app.util2.setWebViewSuffix
import com.fenlatra.net.ServerHost
import java.io.File
import java.util.concurrent.TimeUnit

class PicCutApplication : Application() {
    /**
     * Written only by the process-lifecycle observer; stays false until the first ON_START, and in
     * non-main processes no observer is added.
     */
    private var onForeground = false
    /**
     * Set once by checkForegroundLaunch in the main process; it stays false elsewhere or when the
     * process lookup throws.
     */
    private var isForegroundLaunch = false

    /**
     * True before the first ON_START and after every ON_STOP, so early callers see the app as
     * backgrounded.
     */
    val appIsBackGround: Boolean
        get() = !onForeground

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runtime info is filled before ARouter and the WebView setup so they run with the context
        // and process name already recorded.
        initRuntimeInfo()
        ARouter.init(this)
        setWebViewSuffix(base)
    }

    override fun onCreate() {
        super.onCreate()
        // Sets the system property first, before any SDK set up below is initialized.
        disableWellatoTransfer()
        PreferenceUtil.init(this)
        LogInitializer.initialize(this)
        // Request metadata is installed before the main-process branch so API creators in every
        // process share it.
        initNetApi()
        registerServices()
        val isMainProcess = isMainProcess(this)
        // Everything in this block runs once per app, in the main process only.
        if (isMainProcess) {
            ImageServiceLoader.register(VeServiceProvider::class.java)
            // Must come before initAds and initAsync, which both branch on the result.
            checkForegroundLaunch(this)
            observeAppLifecycle()
            initAds()
            initRetrofit()
            configureHttpTimeouts()
            initAsync()
            clearTempFiles()
            DeBitmapLoader.init(this, cacheDir)
            InstallReferenceHelper(this).initIfNotHandled()
        }
        // Push is started in every process, outside the main-process check.
        initPush()
    }

    fun initRuntimeInfo() {
        RuntimeContext.init(this)
        RuntimeInfo.appContext(this)
            .packageName(applicationInfo.packageName)
            .processName(RuntimeContext.getCurProcessName())
            .isDebuggable(TestAddressPrefs.isTestAddress())
            .isMainProcess(FP.eq(RuntimeInfo.sPackageName, RuntimeInfo.sProcessName))
    }

    fun initAds() {
        // With ads disabled, nothing is set up: no SDK init, no app-open observer and no startup
        // ad handling.
        if (!AdConfigUtil.isAdDisabled()) {
            val appOpenAdDisabled = AdConfigUtil.isAppOpenAdDisabled()
            AdHelper.initAds(this)
            ProcessLifecycleOwner.get().lifecycle.addObserver(TopOnAppOpenAdLoader)
            ActivityTracker.register(this)
            val appOpenAdId = AdIdManager.getAdIds()?.appOpenAdId
            // The app-open directory is prepared only when an id is configured and app-open ads
            // are not separately disabled.
            if (appOpenAdId != null && !appOpenAdDisabled) {
                AdManager.getInstance().getAdService()?.appOpenAdService()?.ensureDirectory(appOpenAdId)
            }
            if (isForegroundLaunch()) {
                StartupAdHandler.onForegroundLaunch()
            }
        }
    }

    fun initRetrofit() {
        NetworkConfig.init(this, RetrofitProvider())
    }

    fun configureHttpTimeouts() {
        // Connect, read and write each allow 10000 ms, that is 10 seconds; if no IHttpService is
        // registered, the safe-call chain does nothing.
        val unit = TimeUnit.MILLISECONDS
        Axis.getService(IHttpService::class.java)?.config()
            ?.setConnectTimeout(10000L, unit)
            ?.readTimeout(10000L, unit)
            ?.writeTimeout(10000L, unit)
            ?.apply()
    }

    fun initNetApi() {
        // Device and app values are read once here and captured in the RequestData passed below.
        val versionName = DeviceInfo.getAppVersionName()
        val versionCode = DeviceInfo.getVersionCodeString()
        val sysCountry = DeviceInfo.getSysCountry()
        val language = DeviceInfo.getLanguage()
        val deviceId = DeviceInfo.getWellatoId()
        val country = DeviceInfo.getCountry()
        val model = DeviceInfo.getDeviceModel()
        val sysVersionCode = DeviceInfo.getSdkVersion()
        val userAgent = DeviceInfo.getUserAgent("pcut")
        // NetApiCreator is added before ServerAIApiCreator; both then share the single RequestData
        // set next.
        CompositeRequestInitializer.addInitializer(NetApiCreator)
        CompositeRequestInitializer.addInitializer(ServerAIApiCreator)
        CompositeRequestInitializer.setRequestData(
            RequestData(
                versionName,
                versionCode,
                "adr",
                sysCountry,
                language,
                "0",
                "pcut",
                deviceId,
                country,
                model,
                sysVersionCode,
                userAgent
            )
        )
    }

    fun registerServices() {
        // Two listeners are registered, one per class key, so each analytics event goes to the
        // local logger and the stats reporter.
        StatsDispatcher.getInstance()
            .registerListener(EventLogger::class.java, EventLogger(this))
        StatsDispatcher.getInstance()
            .registerListener(WellatoStatsReporter::class.java, WellatoStatsReporter())
    }

    fun initPush() {
        Axis.getService(PushService::class.java)?.initPush(this, PushSdkConfig())
    }

    fun initAsync() {
        // Deferred config runs on a background thread so network setup does not block onCreate.
        ThreadUtils.runAsync { Companion.runDelayedInit(this) }
    }

    fun isForegroundLaunch(): Boolean {
        return isForegroundLaunch
    }

    fun checkForegroundLaunch(context: Context) {
        try {
            // If the service is not an ActivityManager or the pid is absent from the list, state
            // is null and the result is false.
            val am = context.getSystemService(ACTIVITY_SERVICE)
            var runningAppProcessInfo =
                if (am is ActivityManager) am.runningAppProcesses?.firstOrNull {
                    it.pid == Process.myPid()
                } else {
                    null
                }
            val state = runningAppProcessInfo?.importance
            // 100 and 200 are the platform's foreground and visible importance levels, so a
            // process launched by a broadcast or service reads as false.
            isForegroundLaunch = state == 100 || state == 200 // 前台进程
            Log.i("BaseApplication", "isForegroundLaunch = $isForegroundLaunch")
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    fun afterInit() {
    }

    fun observeAppLifecycle() {
        // ProcessLifecycleOwner sends ON_START when the first activity starts and ON_STOP after
        // the last one stops, so the flag tracks the whole app rather than one screen.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onForeground() {
                onForeground = true
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onBackground() {
                onForeground = false
            }
        })
    }

    fun disableWellatoTransfer() {
        System.setProperty("filetransfer.wellato.disabled", "true")
    }

    fun clearTempFiles() {
        // sIsDebuggable comes from the test-address preference in initRuntimeInfo, so test builds
        // keep their template files.
        if (RuntimeInfo.sIsDebuggable) {
            return
        }
        // Deletion runs on the IO dispatcher and is not awaited, so later startup code may run
        // before the template directory is gone.
        GlobalScope.launch(Dispatchers.IO) {
            val sPath =
                RuntimeInfo.sAppContext.filesDir.absolutePath + File.separator + "template"
            FileUtil.deleteDirectoryByPath(sPath, false)
            KLog.i(TAG, "clearTempFiles templateDir $sPath")
        }
    }

    fun initAppConfig() {
        // Background launches skip remote config entirely, including the push and ad key watchers
        // below.
        if (!isForegroundLaunch()) {
            return
        }
        // The endpoint follows the same test-address preference that sets sIsDebuggable.
        val url = if (TestAddressPrefs.isTestAddress()) {
            "http://api-test.example"
        } else {
            "https://api.example"
        }
        AppConfig.initConfigs("PicCut", ServerHost.resolve(url))

        watchRegType()
        watchPushCustomHost()
        watchPushUpload()
        registerAdConfigKeys()
        // Remote config is initialized only when a Firebase app instance exists, so a process
        // without Firebase skips it instead of failing.
        if (FirebaseApp.getApps(this).isNotEmpty()) {
            RemoteConfigCenter.init(object : AppEnvironment {

                override fun isEnabled(): Boolean {
                    return false
                }

                override fun getTimeoutMillis(): Long {
                    // With isEnabled returning false, this always yields one hour, 3600000 ms.
                    return if (isEnabled()) TimeUnit.SECONDS.toMillis(0) else TimeUnit.HOURS.toMillis(
                        1
                    )
                }

                override fun getContext(): Context {
                    return this@PicCutApplication
                }
            })
        }
    }

    /**
     * Supplies NetworkConfig with a Retrofit built from NetApiCreator's base builder plus an
     * RxJava2 call adapter.
     */
    class RetrofitProvider : NetworkCallback {
        override fun getRetrofit(): Retrofit {
            return NetApiCreator.newRetrofitBuilder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
        }
    }

    companion object {
        const val TAG = "PicCutApplication"

        /**
         * Runs once when the class is loaded, before any SmartRefreshLayout is created, so every
         * refresh layout gets these defaults.
         */
        init {
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ ->
                ClassicsHeader(context)
            }

            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
                ClassicsFooter(context).setDrawableSize(20F)
            }
        }

        /**
         * Called on the background thread from initAsync; initAppConfig returns early unless the
         * launch was in the foreground.
         */
        private fun runDelayedInit(application: PicCutApplication) {
            application.initAppConfig()
            application.afterInit()
        }
    }
}
