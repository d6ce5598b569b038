/*
 * Implements PushService mostly by forwarding to PushManager and PushPrefs. initPush has to run
 * first: it stores the config in ConfigDelegate before PushManager.init2 runs. It then registers a
 * receiver so that screen-off broadcasts pass through onScreenAction to the lock-screen display.
 * Clearing tokens resets the stored reports for the same ten channel names PushManager reports,
 * and turns off the bind-token flag.
 */
package com.midaza.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.cache.DbCache
import app.push.delegate.ConfigDelegate
import app.push.notification.NotificationHelper
import app.push.notification.PushPrefs
import com.melvirex.vfly.PushService
import com.midaza.push.lockscreen.showScreenPushMsg
import push.api.PushConfig
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = PushService::class)
class PushServiceImpl : PushService {

    override fun initPush(context: Context, pushConfig: PushConfig?) {
        // The delegate must hold the config before init2 runs, because init2 reads ConfigDelegate
        // for its flags.
        ConfigDelegate.instance.setDelegate(pushConfig)
        PushManager.init2(context, pushConfig)
        // Screen-off shows a cached lock-screen push.
        context.applicationContext.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                // A broadcast with a null action is dropped by the return inside the elvis.
                onScreenAction(ctx, intent.action ?: return)
            }
        }, IntentFilter(Intent.ACTION_SCREEN_OFF))
    }

    override fun bindAccount(uid: String) {
        PushManager.bindAccount2(uid)
    }

    override fun unBindAccount(uid: String?) {
        PushManager.unBindAccount2(uid)
    }

    override fun parseYYPushNotification(intent: Intent): Boolean {
        return PushManager.parseNotification(intent)
    }


    override fun actionHasPushTag(action: String): Boolean {
        return NotificationHelper.isPushAction(action)
    }

    override fun reportTokenToVFly() {
        PushManager.reportTokenToVFly()
    }

    override fun clearToken() {
        PushPrefs.clearReportToken("FCM")
        PushPrefs.clearReportToken("Xiaomi")
        PushPrefs.clearReportToken("HUAWEI")
        PushPrefs.clearReportToken("Meizu")
        PushPrefs.clearReportToken("vivo")
        PushPrefs.clearReportToken("OPPO")
        PushPrefs.clearReportToken("GeTui")
        PushPrefs.clearReportToken("JiGuang")
        PushPrefs.clearReportToken("Umeng")
        PushPrefs.clearReportToken("yypush")
        PushPrefs.setBindToken(false)
    }

    override fun getToken(): String? {
        // Reads the cached pushToken through the delegate's context, giving an empty string when
        // none is cached.
        return DbCache.getInstance(ConfigDelegate.instance.getContext()).getStringOrDefault("pushToken", "")
    }

    override fun setLocation(cityName: String) {
        PushPrefs.setLocationCityName(cityName)
    }

    override fun onScreenAction(context: Context, action: String) {
        if (action == Intent.ACTION_SCREEN_OFF) {
            showScreenPushMsg(context)
        }
    }

}
