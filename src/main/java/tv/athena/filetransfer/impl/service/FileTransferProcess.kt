/*
 * Runs file transfers inside a bound Android service. Clients send Message objects through the
 * Messenger that onBind returns, and the handler passes each one to a ServiceMessageManager, which
 * receives this service as its IFileTransferProcessCallback. onCreate must run before any message
 * can do work, since it builds that manager and the wake lock, applies the HTTP and log configs,
 * and starts a heartbeat timer. The wake lock and the foreground state change together and are
 * driven by a shared counter.
 */
package tv.athena.filetransfer.impl.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.PowerManager
import java.util.Timer
import java.util.TimerTask
import tv.athena.core.axis.Axis
import tv.athena.filetransfer.impl.constants.MessageDef
import tv.athena.filetransfer.impl.iface.IFileTransferProcessCallback
import tv.athena.filetransfer.impl.util.WellatoRepoprt
import tv.athena.filetransfer.impl.util.ServiceForegroundHelper
import tv.athena.filetransfer.impl.util.ServiceMessageManager
import tv.athena.http.api.IHttpService
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog

class FileTransferProcess : Service(), IFileTransferProcessCallback {

    /**
     * Lets onCreate enter the foreground only once for each service instance.
     */
    private var mNeedSetServiceForeground = true
    private var mForegroundHelper: ServiceForegroundHelper? = null

    private val mMessenger = Messenger(IncomingHandler())
    private var serviceMessageManager: ServiceMessageManager? = null
    private var mCpuWakeLock: PowerManager.WakeLock? = null
    private var mWakeLockCount = 0   //唤醒锁的计数
    override fun onBind(intent: Intent?): IBinder {
        KLog.i(TAG, "service bind:$intent")
        return mMessenger.binder
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, so
     * messages are handled there; until initManager runs, the null manager makes handleMessage do
     * nothing.
     */
    @SuppressLint("HandlerLeak")
    internal inner class IncomingHandler : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            KLog.i(TAG, "收到文件传输命令")
            serviceMessageManager?.handleMessage(msg)
        }
    }

    private fun initManager() {
        serviceMessageManager = ServiceMessageManager(this)
        /**
         * 唤醒CPU
         */
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // A partial wake lock keeps the CPU running while the screen is off; it is tagged with the
        // class's canonical name and is only created here, not acquired.
        mCpuWakeLock = powerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                this::class.java.canonicalName
        )
    }

    override fun onCreate() {
        KLog.i(TAG, "FileTransmissionService onCreate")
        WellatoRepoprt.init()
        initManager()
        if (mNeedSetServiceForeground) {
            setServiceForeground(true)
            mNeedSetServiceForeground = false
        }
        //设置请求下载的配置
        val httpService = Axis.getService(IHttpService::class.java)
        httpService?.config()?.apply()
        //设置log配置
        val logService = Axis.getService(ILogService::class.java)
        logService?.config()?.apply()

        // Leaves the foreground state that was entered above; the true argument also removes its
        // notification.
        stopForeground(true)

        // 每2秒发送一次心跳消息
        val timer = Timer()
        // Starts with no delay and repeats every 2000 ms on the Timer's own thread; if the manager
        // or its serviceMessenger is null, nothing is sent, and a failed send is only logged.
        timer.schedule(object: TimerTask() {
            override fun run() {
                val bundle = Bundle()
                bundle.putInt("bundle_respond3", MessageDef.HEART)
                val message = Message.obtain()
                message.data = bundle
                try {
                    serviceMessageManager?.serviceMessenger?.send(message)
                } catch (e: Exception) {
                    KLog.w(TAG, "serviceMessageManager?.serviceMessenger?.send(message) exception: ${e.message}")
                }
            }

        }, 0, 2000)
    }


    /**
     * Creates the helper on first use and then reuses it; stopping does nothing if foreground was
     * never started.
     */
    private fun setServiceForeground(isForeground: Boolean) {
        if (isForeground) {
            if (null == mForegroundHelper) {
                mForegroundHelper = ServiceForegroundHelper(this)
            }
            mForegroundHelper?.startForeground(ForegroundAssistService::class.java)
        } else {
            mForegroundHelper?.stopForeground()
        }
    }

    /**
     * The counter lets acquire and release calls nest: only the 0→1 step acquires the lock and
     * enters the foreground, and later acquires just raise the count.
     */
    override fun acquireCpuWakeLock() {
        mWakeLockCount++
        if (mWakeLockCount == 1) {
            try {
                // 30 * 60 * 1000 = 1,800,000 ms, so the lock times out by itself after 30 minutes.
                mCpuWakeLock?.acquire(30 * 60 * 1000)
                setServiceForeground(true)
            } catch (t: Throwable) {
                KLog.e(TAG, "error ignore " + t.message)
            }
        }
    }

    override fun releaseCpuWakeLock() {
        // Only the call that brings the count back to 0 releases the lock; for example, after two
        // acquires the first release leaves the count at 1 and changes nothing.
        mWakeLockCount--
        if (mWakeLockCount == 0) {
            try {
                mCpuWakeLock?.release()
                setServiceForeground(false)
            } catch (t: Throwable) {
                KLog.e(TAG, "error ignore " + t.message)
            }
        }
    }

    companion object {
        private const val TAG = "FileTransmissionService"
    }
}
