/*
 * Receives push channel tokens through onResult and reports them to a server through PushNet.
 * onResult stores the channel and token in fields and posts message 0 to a main-looper handler.
 * The handler reads the latest stored pair and starts a coroutine to send the report. A token that
 * was already reported successfully, while binding is still set and the time window has not run
 * out, is skipped. On success the token and time are saved and binding is marked true; on failure
 * the channel's stored report is cleared, binding is marked false and message 0 is posted again
 * for a retry.
 */
package com.alvivel.push

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.dralavo.commonutil.util.PreferenceUtil
import com.alvivel.push.net.PushNet
import com.fenlatra.util.DeviceInfo
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import push.api.DataCallback
import tv.athena.klog.api.KLog
import app.push.notification.PushPrefs

class AppPushTokenBinder : DataCallback {

    private val pushNet = PushNet()

    private var channelType: String? = null
    private var token: String? = null

    /**
     * Message 0 reads the fields when it is handled, not when it is posted, so a retry sends the
     * newest token from onResult. If either field is null, nothing is sent.
     */
    @SuppressLint("HandlerLeak")
    private val handler: Handler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    0 -> {
                        val channel = channelType
                        val newToken = token
                        if (channel != null && newToken != null) {
                            reportTokenToService(channel, newToken)
                        }
                    }
                }
            }
        }

    /**
     * Each call overwrites both fields, and the token may be null.
     */
    override fun onResult(channelType: String, token: String?) {
        this.channelType = channelType
        this.token = token

        handler.sendEmptyMessage(0)
    }

    /**
     * Counts the immediate retries made after consecutive failures.
     */
    private var retryCount = 0

    private fun reportTokenToService(channelType: String, token: String) {


        // The network report runs in a GlobalScope coroutine, off the main-thread handler.
        GlobalScope.launch {
            val reportTokenSuccessToken  = PreferenceUtil.getString("reportTokenSuccessToken", "")
            val reportTokenSuccessTime = PreferenceUtil.getLong("reportTokenSuccessTime", 0L)
            // Skip the request when the same token was already reported successfully within the validity window
            if (reportTokenSuccessToken == token && PushPrefs.isBindToken() && System.currentTimeMillis() - reportTokenSuccessTime < 172800000000L) {
                KLog.i(
                    "AppPushTokenBinder",
                    "reportTokenToService -> pushBind same request, don't work channel=$channelType, channelTypeId: ${channelIdMap[channelType] ?: -1} token=$token   hidoId: ${DeviceInfo.getWellatoId()}"
                )
                return@launch
            }
            // A channel name missing from channelIdMap is reported with id -1.
            val channelId = channelIdMap[channelType] ?: -1
            val ret = pushNet.reportToken(token, channelId, DeviceInfo.getDeviceInfo())
            // A null result from reportToken is treated as a failed report.
            if (ret == null) {
                KLog.i(
                    "AppPushTokenBinder",
                    "reportTokenToService -> 上报 token 失败 channel=$channelType, channelTypeId: ${channelIdMap[channelType] ?: -1} token=$token   hidoId: ${DeviceInfo.getWellatoId()}"
                )
                PushPrefs.clearReportToken(channelType)
                PushPrefs.setBindToken(false)
                // The first two failures, at retryCount 0 and 1, repost at once. The third failure
                // resets the count to 0 and waits 10 × 60 × 1000 = 600000 ms.
                if (retryCount < 2) {
                    retryCount++
                    handler.sendEmptyMessage(0)
                } else {
                    retryCount = 0;
                    handler.sendEmptyMessageDelayed(0, 10 * 60 * 1000L)
                }
            } else {
                KLog.i(
                    "AppPushTokenBinder",
                    "reportTokenToService -> 上报 token 成功 code: ${ret.code}  msg:  ${ret.msg} channel=$channelType, channelTypeId: ${channelIdMap[channelType]
                        ?: -1} token=$token   hidoId: ${DeviceInfo.getWellatoId()}"
                )
                // The saved token and time feed the duplicate check on later reports.
                PreferenceUtil.putString2("reportTokenSuccessToken", token)
                PreferenceUtil.putLong2(
                    "reportTokenSuccessTime",
                    System.currentTimeMillis()
                )
                PushPrefs.setBindToken(true)
            }
        }
    }
}
