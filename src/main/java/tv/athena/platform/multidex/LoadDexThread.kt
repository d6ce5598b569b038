/*
 * Runs a helper thread for the main process. It prepares its own Looper, creates a Handler wrapped
 * in a Messenger, starts the loading activity in a new task with that Messenger as an extra, and
 * then loops. When any message arrives, the handler notifies the lock that waitForSyncLoadDex
 * waits on and marks the current app version as loaded in CommonPref. exit quits the looper, which
 * ends run.
 */
package tv.athena.platform.multidex

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Process
import android.util.Log
import tv.athena.util.VersionUtil
import tv.athena.util.pref.CommonPref
import tv.athena.util.pref.YSharedPref

class LoadDexThread(base: Context?, activityClass: Class<*>, loadDexLock: Any) : Thread() {
    /**
     * Both fields are assigned only inside run, so exit must not be called before run has stored
     * mLooper.
     */
    private lateinit var mHandler: Handler
    private lateinit var mLooper: Looper
    private var mActivityClass: Class<*>
    private var mBaseContext: Context?
    private var mLoadDexLock: Any
    fun exit() {
        mLooper.quit()
    }

    override fun run() {
        // 创建Looper
        Looper.prepare()
        mLooper = Looper.myLooper()
        // With no arguments this Handler binds to the looper prepared just above, so messages are
        // handled on this thread and not on the main thread, which is blocked in wait.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) { // 加载进程完成dex安装后唤醒等待的主线程
                // notify needs the lock's monitor to be held, otherwise it throws
                // IllegalMonitorStateException.
                synchronized(mLoadDexLock) {
                    (mLoadDexLock as Object).notify()
                    val sp: YSharedPref? = CommonPref.instance()
                    if (sp != null)
                        sp.putBoolean(VersionUtil.getAppVersionName(mBaseContext!!), true)
                }
            }
        }
        val messager = Messenger(mHandler)
        val mainIntent = Intent()
        mainIntent.setComponent(ComponentName(mBaseContext?.packageName, mActivityClass.name))
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mainIntent.putExtra(LoadDexHelper.LOAD_DEX_MESSAGE, messager)
        Log.e("LoadDexThread", "----------LoadDexThread start in process " + Process.myPid() + "----------")
        mBaseContext?.startActivity(mainIntent)
        // 开始循环处理消息队列
        Looper.loop()
    }

    init {
        mBaseContext = base
        mActivityClass = activityClass
        mLoadDexLock = loadDexLock
    }
}
