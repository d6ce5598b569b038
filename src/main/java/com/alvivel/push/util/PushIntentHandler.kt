package com.alvivel.push.util

import android.content.Intent
import com.melvirex.vfly.PushService
import tv.athena.core.axis.Axis

/**
 * Hands the intent that started the app to the push SDK, so a launch from a tapped push is
 * reported and its action followed.
 */
object PushIntentHandler {
    fun handleIntent(intent: Intent?) {
        intent ?: return
        Axis.getService(PushService::class.java)?.parseYYPushNotification(intent)
    }
}
