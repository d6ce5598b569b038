/*
 * Sets up each process of the app: in attachBaseContext it fills RuntimeInfo with the context,
 * package name, process name, debug flag and main-process flag, starts crash reporting, and, if
 * the subclass asks, installs MultiDex through LoadDexHelper. In onCreate, only the process whose
 * name equals the package name configures logging and routes ULog into KLog, then schedules
 * delayTask five seconds later. Subclasses must supply isDebugger, enableMultiDex, crashAppId and
 * delayTask, and may override the MultiDex activity and process, the log-config choice and
 * initSdk.
 */
package tv.athena.platform

import android.app.Application
import android.content.Context
import android.os.Handler
import android.text.TextUtils
import tv.athena.core.axis.Axis
import tv.athena.crash.api.ICrashService
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.klog.api.LogLevel
import tv.athena.platform.multidex.LoadDexActivity
import tv.athena.platform.multidex.LoadDexHelper
import tv.athena.util.FP
import tv.athena.util.ProcessorUtils
import tv.athena.util.RuntimeInfo
import tv.athena.util.diskcache.DiskCacheUtils
import tv.athena.util.log.UILog
import tv.athena.util.log.ULog

abstract class BaseApplication : Application() {

    /**
     * Created with the no-argument constructor while the application object is built, so it posts
     * to that thread's looper, which is where delayTask later runs.
     */
    private val mHandler = Handler()
    /**
     * Delay in milliseconds before delayTask runs: 5000 ms is five seconds after onCreate.
     */
    private val delayTime = 5000L

    private fun initRuntimeInfo() {
        // The chain is evaluated left to right, so isMainProcess compares the package and process
        // names only after the earlier calls in the chain have stored them.
        RuntimeInfo.appContext(this)
                .packageName(packageName)
                .processName(ProcessorUtils.getMyProcessName() ?: "")
                .isDebuggable(isDebugger())
                .isMainProcess(FP.eq(RuntimeInfo.sPackageName, RuntimeInfo.sProcessName))
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)

        // Done inside attachBaseContext, which runs before onCreate, so the runtime info is
        // already filled when onCreate and initService run.
        initRuntimeInfo()

        // 初始化Crash
        initCrash()

        // init MultiDex
        if (enableMultiDex()) {
            // Runs before onCreate so that the classes in the secondary dex files can be loaded
            // before the application's own setup code needs them.
            LoadDexHelper.installMultiDex(this@BaseApplication, base, getMultiDexActivity(), getMultiDexProcess())
        }
    }

    open fun getMultiDexActivity(): Class<*> = LoadDexActivity::class.java

    /**
     * LoadDexHelper treats any process whose name contains this suffix as the MultiDex loading
     * process.
     */
    open fun getMultiDexProcess(): String = ":athena_async_multiDex_load"

    abstract fun isDebugger(): Boolean

    abstract fun enableMultiDex(): Boolean

    open fun initSdk() {

    }

    open fun initService() {
        // 用户是否使用默认的log配置
        if (userLogDefaultConfig()) {
            val services = Axis.getService(ILogService::class.java)
            // Stores logs under the "tv.athena.log" cache folder at debug level; if the service or
            // any step of the chain is null, the rest is skipped.
            services?.config()?.logPath(DiskCacheUtils.getCacheDir(this, false, "tv.athena.log").absolutePath)?.logLevel(LogLevel.LEVEL_DEBUG)?.apply()
        }
        // Each level is forwarded to KLog with the same arguments, and the varargs are spread
        // again with * so they are not passed as one array.
        ULog.mLogImpl = object : UILog {
            override fun e(tag: String, message: Function0<Any>, e: Throwable?) {
                KLog.e(tag, message, e)
            }

            override fun e(tag: String, format: String, error: Throwable?, vararg args: Any) {
                KLog.e(tag, format, error, *args)
            }

            override fun w(tag: String, message: Function0<Any>) {
                KLog.w(tag, message)
            }

            override fun w(tag: String, format: String, vararg args: Any) {
                KLog.w(tag, format, *args)
            }

            override fun i(tag: String, message: Function0<Any>) {
                KLog.i(tag, message)
            }

            override fun i(tag: String, format: String, vararg args: Any) {
                KLog.i(tag, format, *args)
            }

            override fun d(tag: String, message: Function0<Any>) {
                KLog.d(tag, message)
            }

            override fun d(tag: String, format: String, vararg args: Any) {
                KLog.d(tag, format, *args)
            }

            override fun v(tag: String, message: Function0<Any>) {
                KLog.v(tag, message)
            }

            override fun v(tag: String, format: String, vararg args: Any) {
                KLog.v(tag, format, *args)
            }

        }
    }

    open fun userLogDefaultConfig(): Boolean = true

    // 返回crash的appId
    abstract fun crashAppId(): String

    open fun initCrash() {
        val services = Axis.getService(ICrashService::class.java)
        // If no crash service is registered, the safe call skips start and crash reporting stays
        // off.
        services?.start(crashAppId(), "")
    }

    override fun onCreate() {
        super.onCreate()

        // If the process name is null the check fails, so neither the services nor the delayed
        // task start.
        if (TextUtils.equals(packageName, ProcessorUtils.getMyProcessName())) { // 以免多进程启动时都执行Application
            // 单独初始化什么服务
            initService()

            mHandler.postDelayed(object : Runnable {
                override fun run() {
                    delayTask()
                }
            }, delayTime);
            KLog.v(TAG) { "log init finished" }
        }
    }

    abstract fun delayTask()

    companion object {
        const val TAG = "BaseApplication"
    }
}
