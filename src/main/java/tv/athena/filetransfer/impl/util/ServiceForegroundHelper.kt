package tv.athena.filetransfer.impl.util

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import android.os.Process

import tv.athena.filetransfer.impl.service.FileTransferProcess
import tv.athena.filetransfer.impl.service.ForegroundAssistService
import tv.athena.klog.api.KLog

/**
 * 帮助服务升级为前台服务的工具类
 */
class ServiceForegroundHelper(targetService: Service) {

    /**
     * Nullable so the reference can be cleared; every use goes through a safe call, so a null
     * target turns foreground calls into no-ops.
     */
    private var mTargetService: Service? = targetService

    /**
     * Only assigned a non-null value by code outside this file; cleared after the first successful
     * connection so the binding is undone once.
     */
    private var mConnection: AssistServiceConnection? = null

    /**
     * Uses the bound assist service to enter the foreground with the same id and notification as
     * the target service, then has the assist service leave the foreground.
     */
    inner class AssistServiceConnection : ServiceConnection {

        /**
         *
         * Called when a connection to the Service has been established, with
         * the [android.os.IBinder] of the communication channel to the
         * Service.
         *
         * **Note:** If the system has started to bind your
         * client app to a service, it's possible that your app will never receive
         * this callback. Your app won't receive a callback if there's a problem with
         * the service (such as a crash while the service is starting) or the
         * service's [Service.onBind] method returns `null`.
         *
         * @param name The concrete component name of the service that has
         * been connected.
         *
         * @param binder The IBinder of the Service's communication channel,
         * which you can now make calls on.
         */
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            KLog.i(TAG, "onServiceConnected")
            // The cast throws ClassCastException if the bound service returns a different binder
            // type.
            val localBinder = binder as ForegroundAssistService.LocalBinder
            val assistService = localBinder.getService()
            val notification = generateNotification(10211211)
            if (notification != null) {
                // Both services post under the process id, so they share one notification slot.
                assistService.startForeground(PID, notification)
                mTargetService?.startForeground(PID, notification)
            }
            // Runs even when no notification could be built, so the assist service is always taken
            // out of the foreground and the binding is always released.
            assistService.stopForeground(true)
            // This must use the same connection object passed to bind; after this the field is
            // null, so a repeat callback would pass null.
            mTargetService?.unbindService(mConnection)
            mConnection = null
        }

        /**
         * Called when a connection to the Service has been lost.  This typically
         * happens when the process hosting the service has crashed or been killed.
         * This does *not* remove the ServiceConnection itself -- this
         * binding to the service will remain active, and you will receive a call
         * to [onServiceConnected] when the Service is next running.
         *
         * @param name The concrete component name of the service whose
         * connection has been lost.
         */
        override fun onServiceDisconnected(name: ComponentName) {
            KLog.d(TAG, "onServiceDisconnected")
        }

    }

    /**
     * The deprecated builder constructor and the pre-4.1 notification field are used to support
     * old API levels.
     */
    @Suppress("DEPRECATION")
    private fun generateNotification(smallIcon: Int): Notification? {
        // Any failure while building returns null, and callers then skip startForeground.
        return try {
            val pendingIntent = PendingIntent.getActivity(mTargetService,
                0, Intent(mTargetService, FileTransferProcess::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT)
            val builder = Notification.Builder(mTargetService)
            // 4.1及以上版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                builder.setSmallIcon(smallIcon)
                        .setContentIntent(pendingIntent)
                builder.build()
            } else {
                builder.setSmallIcon(smallIcon)
                        .setContentIntent(pendingIntent)
                builder.notification
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The class argument is not used here; only the API level decides whether anything happens.
     */
    fun startForeground(serviceClass: Class<out ForegroundAssistService>?) {
        // 4.3以下通过普通方式升级为前台服务
        val notification = generateNotification(0)
        // Only below 4.3 is the target service promoted directly; on later versions this call does
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && notification != null) {
            // A second notification is built here, and it can differ from the one that passed the
            // null check.
            mTargetService?.startForeground(PID, generateNotification(0))
        }
    }

    fun stopForeground() {
        mTargetService?.stopForeground(true)
    }

    companion object {
        private const val TAG = "ServiceForegroundHelper"
        /**
         * Fixed at class load, so every foreground call in this process uses the same notification
         * id.
         */
        private val PID = Process.myPid()
    }

}
