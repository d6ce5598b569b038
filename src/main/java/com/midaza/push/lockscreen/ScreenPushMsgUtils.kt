/*
 * Takes incoming lock-screen push payloads and either opens ScreenPushActivity at once or stores
 * the message in a single cache slot for later display. It also reports show, click and close
 * events. dealScreenPushMsg parses the screenPush object and decides by showType and device state
 * whether to launch or to cache. showScreenPushMsg later reads the slot on a background task,
 * starts the activity on the UI task, and clears the slot. The slot holds one message as JSON
 * under one key, so each save replaces the previous message. Events go to BasePush or to the
 * configured listener, depending on getPushType.
 */
package com.midaza.push.lockscreen

import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.text.TextUtils
import app.cache.DbCache
import app.push.delegate.ConfigDelegate
import app.stats.StatsDispatcher
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.melvirex.vfly.bean.ScreenPushMsg
import com.yy.pushsvc.BasePush
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.heavy

private const val TAG = "ScreenPushMsgUtils"
private const val SCREEN_PUSH_PARAM = "screenPush"
private const val CACHE_SCREEN_PUSH_KEY = "scr_push_msg"

/**
 * 显示自定义锁屏消息
 */
fun showScreenPushMsg(n: Context?) {
    n ?: return
    // Reading and clearing the slot run on the background task, while the activity start is handed
    // to the UI task. Because the slot is cleared afterward, a later call finds it empty and does
    // not show the same message again.
    heavy {
        getCachedMsg().apply {
            KLog.i(TAG, "pushMsg = $this")
        }?.run {
            heavy {
                ScreenPushActivity.start(n, this)
            }.runOn(CoroutinesTask.UI).run()

            //清空一下
            clearCachedMsg()
        }
    }.runOn(CoroutinesTask.BG).run()
}


/**
 * 处理自定义锁屏消息推送
 */
fun dealScreenPushMsg(
    context: Context?,
    channelType: String?,
    msgId: Long,
    pushJson: JsonObject?
): Boolean {
    // If pushJson is null or has no screenPush field, this is null and the function returns false.
    // asJsonObject throws if the field is not a JSON object.
    val screenPushJson = pushJson?.get(SCREEN_PUSH_PARAM)?.asJsonObject
    val screenPushStr = screenPushJson.toString()
    val gson = Gson()

    val appContext = ConfigDelegate.instance.getContext()
    KLog.i(TAG, "whs screenPushStr = $screenPushStr")
    // There is also no launch and no caching when the app context is missing.
    if (appContext == null) {
        return false
    } else if (screenPushJson != null) {
        val keyguardManager = ConfigDelegate.instance.getContext()?.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // This value only feeds the log line. The showType 1 branch below checks the same
        // condition again.
        val isLockScreen = keyguardManager.isKeyguardLocked || !isScreenOn()
        KLog.i(TAG, "whs text: ${if (isLockScreen) "锁屏了" else "屏幕亮着的"}")

        val screenMsg = gson.fromJson(screenPushJson, ScreenPushMsg::class.java)
        // A missing pushId defaults to 0.
        val pushId = pushJson?.get("pushId")?.asLong ?: 0L

        screenMsg?.msgId = msgId
        screenMsg?.pushId = pushId
        screenMsg?.channelType = channelType
        // elapsedRealtime counts from boot, so this value can only be compared within the same
        // boot.
        screenMsg?.receivedTime = SystemClock.elapsedRealtime()

        // With showType 1 the activity launches only while the keyguard is locked or the screen is
        // off; otherwise the message is cached. With showType 2 it launches when the config flag
        // is enabled; otherwise it is cached. Any other showType neither launches nor caches, yet
        // the function still returns true.
        if (screenMsg?.showType == 1) {
            if (keyguardManager.isKeyguardLocked || !isScreenOn()) {
                KLog.i(TAG, "whs 锁屏了 ")
                launchScreenPushActivity(context, screenMsg)
            } else {
                heavy {
                    saveCachedMsg(screenMsg)
                }.runOn(CoroutinesTask.BG).run()
            }
        } else if (screenMsg?.showType == 2) {
            val isOpen = ConfigDelegate.instance.getConfigFlags()?.isEnabled() ?: false
            if (isOpen) {
                launchScreenPushActivity(context, screenMsg)
            } else {
                heavy {
                    saveCachedMsg(screenMsg)
                }.runOn(CoroutinesTask.BG).run()
            }
        }

        return true
    }


    return false
}

private fun clearCachedMsg() {
    val appContext = ConfigDelegate.instance.getContext() ?: return
    // getCachedMsg treats an empty string as no message.
    DbCache.getInstance(appContext).putString(CACHE_SCREEN_PUSH_KEY, "")
}

private fun getCachedMsg(): ScreenPushMsg? {
    val appContext = ConfigDelegate.instance.getContext() ?: return null
    // Malformed JSON is caught and gives null, so the caller does not fail.
    val json = DbCache.getInstance(appContext).getStringOrDefault(CACHE_SCREEN_PUSH_KEY, null)
    return if (!TextUtils.isEmpty(json)) {
        try {
            Gson().fromJson(json, ScreenPushMsg::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    } else null
}

/**
 * 点击上报
 */
fun ScreenPushMsg?.reportClick() {
    KLog.i(TAG, "screen push reportEfoxPushMsgClick channelType: ${this?.channelType}, msgId: ${this?.msgId}, pushId: ${this?.pushId}")
    val context = ConfigDelegate.instance.getContext() ?: return
    // Display mode 1 skips this upload, and mode 0 skips the listener call below, so any other
    // mode does both.
    if (ConfigDelegate.instance.getPushType() != 1) {
        // A missing msgId or pushId is uploaded as 0.
        BasePush.getInstance().uploadClickEvtToWellato(context, this?.channelType, this?.msgId ?: 0, this?.pushId ?: 0)
    }
    reportPushDismissed()
}

/**
 * 消息展示上报
 */
fun ScreenPushMsg?.reportShow() {
    KLog.i(TAG, "screen push reportEfoxPushMsgShow channelType: ${this?.channelType}, msgId: ${this?.msgId}, pushId: ${this?.pushId}")
    val context = ConfigDelegate.instance.getContext() ?: return
    // The pushType 1 rule matches reportClick. No listener is told here; ScreenPushActivity calls
    // reportPushDisplayed on its own.
    if (ConfigDelegate.instance.getPushType() != 1) {
        BasePush.getInstance()
            .uploadNotificationShowEvtToWellato(
                context,
                this?.channelType,
                this?.msgId ?: 0,
                this?.pushId ?: 0,
                false
            )
    }
}

/**
 * 上报关闭事件
 */
fun ScreenPushMsg?.reportClose() {
    // A null receiver sends nothing. A null channelType is sent as an empty string.
    this?.run {
        val eventMap = HashMap<String, String>()
        eventMap["msgId"] = msgId.toString()
        eventMap["pushId"] = pushId.toString()
        eventMap["channelType"] = channelType ?: ""
        StatsDispatcher.getInstance().onEventWithMap("ScreenPushClose", "", eventMap)
    }
}

/**
 * 通知外部推送已展示
 */
fun ScreenPushMsg?.reportPushDisplayed() {
    // The listener is told for every pushType except 0. Nothing happens if no listener is set.
    if (ConfigDelegate.instance.getPushType() != 0) {
        ConfigDelegate.instance.getListener()?.onScreenPushShown(this)
    }
}

/**
 * 通知外部推送被点击
 */
fun ScreenPushMsg?.reportPushDismissed() {
    if (ConfigDelegate.instance.getPushType() != 0) {
        ConfigDelegate.instance.getListener()?.onScreenPushClicked(this)
    }
}


private fun saveCachedMsg(screenMsg: ScreenPushMsg) {
    // A message flagged by markShowed is never cached, and any message already in the slot stays
    // there.
    if (screenMsg.showed) {
        return
    }
    val appContext = ConfigDelegate.instance.getContext() ?: return
    DbCache.getInstance(appContext.applicationContext).putString(CACHE_SCREEN_PUSH_KEY, Gson().toJson(screenMsg))
}

private fun launchScreenPushActivity(
    context: Context?,
    screenMsg: ScreenPushMsg
) {
    heavy {
        // A null context makes the launch do nothing.
        context?.run {
            KLog.i(TAG, "whs ScreenPushActivity.start")
            ScreenPushActivity.start(this, screenMsg)
        }
    }.runOn(CoroutinesTask.UI).run()
}

/**
 * 判断是否锁屏, 返回true: 屏幕亮着, false: 锁屏了
 */
private fun isScreenOn(): Boolean {
    /**
     * 保持屏幕常亮是亮屏么？
     */
    val appContext = ConfigDelegate.instance.getContext() ?: return false
    // isInteractive is used from API 20 and isScreenOn before that. With no app context this
    // function returns false, which dealScreenPushMsg treats as a locked screen.
    var screenOn = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
        (appContext.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive
    } else {
        (appContext.getSystemService(Context.POWER_SERVICE) as PowerManager).isScreenOn
    }

    KLog.i(TAG, "whs isSreenOn: $screenOn")
    return screenOn
}

/**
 * A message marked shown is not cached again.
 */
fun ScreenPushMsg?.markShowed() {
    // Does nothing when the receiver is null.
    this?.showed = true
}
