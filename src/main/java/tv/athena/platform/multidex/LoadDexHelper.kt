/*
 * Coordinates MultiDex installation on API levels below Lollipop, across the main process and a
 * separate loading process. On the first launch of each app version, the main process starts a
 * LoadDexThread, which opens the loading activity, and then blocks on a shared lock until that
 * process sends a message back. Only then does the main process install MultiDex itself. In the
 * loading process, executeLoadDex installs MultiDex, replies through the Messenger carried in the
 * intent, finishes the activity and ends the process.
 */
package tv.athena.platform.multidex

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.Process
import android.text.TextUtils
import android.util.Log
import androidx.multidex.MultiDex
import tv.athena.klog.api.KLog
import tv.athena.util.ProcessorUtils
import tv.athena.util.VersionUtil
import tv.athena.util.pref.CommonPref
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.heavy

object LoadDexHelper {
    private var Tag = "LoadDexHelper"
    /**
     * Intent extra key under which LoadDexThread stores its Messenger and which executeLoadDex
     * reads back.
     */
    var LOAD_DEX_MESSAGE = "LOAD_DEX_MESSAGE"
        private set
    /**
     * The same object is handed to LoadDexThread, whose handler calls notify on it when the
     * loading process replies.
     */
    private val mLoadDexLock = Object()
    private fun isMultiDexProcess(multiDexProcess: String): Boolean {
        // Substring match: a process named "pkg:athena_async_multiDex_load" matches the default
        // suffix ":athena_async_multiDex_load"; a null process name gives false.
        return ProcessorUtils.getMyProcessName()?.contains(multiDexProcess)?: false
    }

    /**
     * Blocks the caller until the helper thread's handler calls notify after the MultiDex process
     * reports back; the thread is started before wait, so a quick reply can be missed only if
     * it arrives before the lock is taken.
     */
    private fun waitForSyncLoadDex(base: Context?, activityClass: Class<*>) {
        val loadDexThread = LoadDexThread(base, activityClass, mLoadDexLock)
        loadDexThread.start()
        synchronized(mLoadDexLock) {
            try {
                Log.e(Tag, "mLoadDexLock.wait() in process " + Process.myPid())
                // wait releases the monitor while blocked, so the handler thread can take it and
                // call notify.
                mLoadDexLock.wait()
            } catch (e: InterruptedException) {
                KLog.e(Tag, e.toString())
            }
        }
        Log.e(Tag, "mLoadDexLock notify in process " + Process.myPid())
        // Quits the helper thread's looper so that its run method returns.
        loadDexThread.exit()
    }

    fun executeLoadDex(activity: Activity) {
        // The Messenger was created by LoadDexThread in the main process, so sending to it wakes
        // that process.
        val msg = activity.intent.getParcelableExtra<Messenger>(LOAD_DEX_MESSAGE)
        heavy {
            MultiDex.install(activity.applicationContext)
            Log.e(Tag, "MultiDex.install success in process " + Process.myPid())
            // 通知主进程
            msg.send(Message())
            Unit
        }
                .onError {
                    Log.e(Tag, "MultiDex.install fail in process " + Process.myPid())
                    try {
                        msg?.send(Message())
                    } catch (e: Exception) {
                        Log.e(Tag, e.toString())
                    }
                    activity.finish()
                    // Ending the process after finishing the activity stops the loading process as
                    // soon as its single job is done; the success path does the same.
                    System.exit(0)
                }.runOn(CoroutinesTask.BG)
                .onResponse {
                    activity.finish()
                    System.exit(0)
                }.run()
    }

    fun installMultiDex(application: Application, context: Context?, activityClass: Class<*>, processName: String) {
        // On Lollipop and later this method does nothing, because that runtime loads all dex files
        // of the APK itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (TextUtils.equals(application.packageName, ProcessorUtils.getMyProcessName())) {
                // 主进程：本版本首次启动时等待加载进程完成dex安装
                val sp = CommonPref.instance()
                // If the preferences are unavailable, there is no wait and the main process
                // installs MultiDex directly.
                if (sp != null) {
                    // The key is the app version name, so the wait happens once for each new
                    // version; it is set to true once the MultiDex process reports back.
                    val first = sp.getBoolean(VersionUtil.getAppVersionName(context!!), false);
                    if (!first) {
                        Log.e(Tag, "waitForSyncLoadDex in process " + Process.myPid())
                        waitForSyncLoadDex(context, activityClass)
                    }
                }
                Log.e(Tag, "MultiDex.install in process " + Process.myPid())
                // Reached when the wait ends, or at once when the flag for this version is already
                // set.
                MultiDex.install(context)
            } else {
                // The default LoadDexActivity calls executeLoadDex itself, so the callbacks are
                // registered only for a custom loading activity, which avoids running the install
                // twice.
                if (isMultiDexProcess(processName) && activityClass != LoadDexActivity::class.java) {
                    application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
                            // Only the configured activity class starts the load; other activities
                            // created in this process are ignored.
                            if (activity?.javaClass == activityClass) {
                                executeLoadDex(activity)
                            }
                        }

                        override fun onActivityStarted(activity: Activity?) {
                        }

                        override fun onActivityResumed(activity: Activity?) {
                        }

                        override fun onActivityPaused(activity: Activity?) {

                        }

                        override fun onActivityStopped(activity: Activity?) {
                        }

                        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
                        }

                        override fun onActivityDestroyed(activity: Activity?) {
                        }
                    })
                }
                Log.e(Tag, "MultiDex.install in process " + Process.myPid())
                // Every process other than the main one, the loading process included, also
                // installs MultiDex here during attachBaseContext.
                MultiDex.install(context)
            }
        }
    }
}
