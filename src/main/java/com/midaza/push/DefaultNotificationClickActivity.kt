/*
 * Handles a tap on a push notification without showing any screen. On create, the window is made
 * to ignore touches. The launching intent's extras are then built into a push message, and the
 * click is reported when its push id is positive. The tagged action goes to the configured event
 * callback, if one is set, and the activity finishes at once.
 */
package com.midaza.push

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.push.delegate.ConfigDelegate
import app.push.notification.NotificationHelper
import app.push.notification.PushStatusReporter
import com.melvirex.vfly.bean.PushMessage

open class DefaultNotificationClickActivity : AppCompatActivity() {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        )
        intent?.let {
            handleIntent(it)
        }
        // finish runs even when there is no intent, so the activity never stays open.
        finish()
    }

    fun handleIntent(intent: Intent) {
        val pushMsg = PushMessage.fromBundle(intent.extras).build()
        val action = pushMsg.action

        if (pushMsg.pushId > 0) {
            PushStatusReporter.reportEfoxClick(pushMsg);
            PushStatusReporter.reportClickStatus(pushMsg);
        }
        ConfigDelegate.instance.getEventCallback()?.onEvent(NotificationHelper.appendPushActionTag(action))
    }
}
