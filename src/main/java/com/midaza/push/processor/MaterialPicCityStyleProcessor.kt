package com.midaza.push.processor

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.push.delegate.ConfigDelegate
import app.push.notification.NotificationHelper
import app.push.notification.PushPrefs
import app.push.notification.PushStatusReporter
import app.stats.StatsDispatcher
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dralavo.commonutil.thread.ThreadUtils
import com.melvirex.vfly.bean.PushMessage
import com.midaza.push.DefaultNotificationClickActivity
import com.midaza.push.PushManager
import com.midaza.push.R
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

/**
 *
 *素材推送，城市名替换
 *
 **/
class MaterialPicCityStyleProcessor : DefaultPushCallbackHandler() {
    val styleName = "MaterialPicStyle"
    override fun handleIntent(intent: Intent): Boolean {
        val bundle = intent.extras
        if (bundle != null) {
            val map: MutableMap<String, String> = java.util.HashMap()
            for (key in bundle.keySet()) {
                val value = getBundleString(bundle, key)
                if (value != null) {
                    map[key] = value
                }
            }
            map["from"] = "1"
            val customMessage =
                PushMessage.fromMap(map)
                    .build()
            val goUri = customMessage.action
            if (!TextUtils.isEmpty(goUri)) {
                KLog.i(
                    "whs",
                    "onClickNotification channel=%s action=%s",
                    "fcm",
                    goUri
                )
                PushStatusReporter.reportClickStatus(customMessage)
                //执行跳转
                ConfigDelegate.instance.getEventCallback()?.onEvent(
                    NotificationHelper.appendPushActionTag(
                        goUri!!
                    )
                )
                return true
            } else {
                KLog.w("whs", "onClickNotification title=%s 跳转地址为空", "fcm")
            }
        }
        return false
    }


    override fun onNotificationClicked(
        arg1: Long,
        data: ByteArray?,
        channel: String?,
        mainActivity: Context?,
        badgeNum: Int
    ) {
        StatsDispatcher.getInstance().onEventWithLabel("OnNotificationClicked", "MaterialPicStyle")
    }

    override fun onPushMessageReceived(
        arg1: Long,
        data: ByteArray?,
        channel: String?,
        mainActivity: Context?,
        customKeyValueMap: Map<String, String>?
    ) {
        if (data == null) return
        val msgBody = String(data)
        KLog.i(styleName, "override fun onPushMessageReceived, msgBody = $msgBody")
        var jsonObject: JsonObject? = null
        try {
            jsonObject = JsonParser().parse(msgBody).asJsonObject
        } catch (e: Exception) {
        }
        if (jsonObject == null) return
        val picPath =
            if (jsonObject.get("material_pic") != null) jsonObject.get("material_pic").asString else null
        val customTitle =
            if (jsonObject.get("custom_title") != null) jsonObject.get("custom_title").asString else null
        val customDesc =
            if (jsonObject.get("custom_desc") != null) jsonObject.get("custom_desc").asString else null
        val message = PushMessage.fromJson(msgBody).setMsgId(arg1).setChannelType(channel).build()
        if (message == null) {
            return
        }
        PushStatusReporter.reportShowStatus(message)

        if (message.action != null) {
            val deliver = ConfigDelegate.instance
            if (deliver.getContext() != null) {
                val notificationManager = NotificationManagerCompat.from(deliver.getContext()!!)
                if (notificationManager.areNotificationsEnabled()) {
                    PushStatusReporter.reportEfoxShow(message)
                }
            }

            dealMaterialPicMsg(message, customTitle, customDesc, picPath)
        }
    }

    //处理素材推送消息
    fun dealMaterialPicMsg(
        message: PushMessage,
        customTitle: String?,
        customDesc: String?,
        picPath: String?
    ) {
        KLog.i(styleName, "dealMaterialPicMsg , currentThread name:" + Thread.currentThread().name)
        val cityName = PushPrefs.getLocationCityName()
        var title: String? = message.title
        var desc: String? = message.desc

        if (customTitle != null && customTitle.contains("$\$") && !TextUtils.isEmpty(
                cityName
            )
        ) {
            title = customTitle.replace("$\$", cityName, true)
        }
        if (customDesc != null && customDesc.contains("$\$") && !TextUtils.isEmpty(
                cityName
            )
        ) {
            desc = customDesc.replace("$\$", cityName, true)
        }

        val context = RuntimeInfo.sAppContext
        val pairIcons = PushManager.getNotificationIcons()
        val defIcon: Int = pairIcons.first
        val defInvertIcon: Int = pairIcons.second

        val builder = NotificationHelper.buildNotification(
            context,
            message,
            DefaultNotificationClickActivity::class.java,
            defIcon,
            defInvertIcon
        )
        val remoteViews =
            RemoteViews(context.packageName, R.layout.multi_style_push_message_small_pic)
        remoteViews.setTextViewText(R.id.title_tv, title)
        if (!TextUtils.isEmpty(message.desc)) {
            remoteViews.setTextViewText(R.id.desc_tv, desc)

        }
        ThreadUtils.runAsync { loadPicture(picPath, remoteViews, builder, message) }
    }

    //随机选取一个文件作为素材，没有则使用传入的路径
    fun pickRandomPicPath(default: String?): String? {
        val logFileProvider = ConfigDelegate.instance.getLogFileProvider()
        var folderPath: String? = null
        if (logFileProvider != null) {
            val fileList = logFileProvider.getLogFiles()
            if (fileList != null && fileList.isNotEmpty()) {
                val file = fileList.random()
                folderPath = file?.absolutePath
            }
        }
        if (!TextUtils.isEmpty(folderPath)) {
            return folderPath!!;
        } else {
            return default;
        }
    }

    private fun loadPicture(
        picPath: String?,
        remoteViews: RemoteViews,
        builder: NotificationCompat.Builder,
        message: PushMessage
    ) {
        var bp = NotificationHelper.loadBitmap(pickRandomPicPath(picPath), 84, 64)
        ThreadUtils.postToMain { setPicAndNotify(bp, remoteViews, builder, message) }
    }

    private fun setPicAndNotify(
        bp: Bitmap?,
        remoteViews: RemoteViews,
        builder: NotificationCompat.Builder,
        message: PushMessage
    ) {
        if (bp != null) {
            remoteViews.setImageViewBitmap(R.id.pic_iv, bp)
        } else {
            remoteViews.setImageViewResource(R.id.pic_iv, R.drawable.default_multi_style_push_bg)
        }
        builder.setCustomContentView(remoteViews)
        notifyWithGroup(message, builder)
    }

    //根据bundle获取对象
    fun getBundleString(bundle: Bundle?, key: String): String? {
        val obj = bundle!![key] ?: return null
        var value: String? = null
        if (obj is String) {
            value = obj
        }
        if (value == null) {
            value = obj.toString()
        }
        return value
    }

    //弹出通知
    @SuppressLint("WrongConstant")
    fun notifyWithGroup(message: PushMessage, builder: NotificationCompat.Builder) {
        val notificationManagerCompat =
            NotificationManagerCompat.from(RuntimeInfo.sAppContext)
        val validNotifyId = message.getNotifyId()
        if (message.pushGroup == -1) {
            builder.setGroup(message.pushId.toString())
        }
        notificationManagerCompat.notify(validNotifyId, builder.build())
    }
}
