/*
 * Declares a service whose only job is to be bound; each bind returns a new LocalBinder, through
 * which the caller reaches this same instance.
 */
package tv.athena.filetransfer.impl.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

/**
 * 前台协助服务，绑定时通过 LocalBinder 返回自身实例。
 */
class ForegroundAssistService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        return LocalBinder()
    }

    inner class LocalBinder : Binder() {
        fun getService(): ForegroundAssistService {
            return this@ForegroundAssistService
        }
    }
}
