/*
 * Turns the refresh broadcast into a RefreshConfigEvent posted through Sly. The timer's alarm
 * sends this action.
 */
package tv.athena.config.manager.trigger

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import tv.athena.config.manager.event.RefreshConfigEvent
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog

class RefreshConfigReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        KLog.i("AppConfig", "Receive intent: $intent")
        // Every intent is logged, but only the refresh action posts the event; other actions are
        // ignored.
        if (ACTION_REFRESH_INTENT == intent.action) {
            Sly.postMessage(RefreshConfigEvent());
        }
    }

    companion object {
        const val ACTION_REFRESH_INTENT = "action.com.duowan.config.refresh"
    }
}
