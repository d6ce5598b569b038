package com.midaza.push.processor

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.dralavo.commonutil.thread.ThreadUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.melvirex.vfly.bean.PushMessage
import com.midaza.push.DefaultNotificationClickActivity
import com.midaza.push.PushManager
import com.midaza.push.R
import app.push.delegate.ConfigDelegate
import app.push.notification.NotificationHelper
import app.push.notification.PushStatusReporter
import app.stats.StatsDispatcher
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

class UrlNickNameStyle : DefaultPushCallbackHandler() {


    val tag = "MaterialProfileStyle"


    companion object {


        fun loadPicture(
            picUrl: String?,
            remoteViews: RemoteViews,
            builder: NotificationCompat.Builder,
            style: UrlNickNameStyle,
            pushMessage: PushMessage
        ) {

            val bitmap: Bitmap? = NotificationHelper.loadBitmap(picUrl, 84, 64)

            ThreadUtils.postToMain {
                setPicAndNotify(bitmap, remoteViews, builder, style, pushMessage)
            }
        }


        private fun setPicAndNotify(
            bitmap: Bitmap?,
            remoteViews: RemoteViews,
            builder: NotificationCompat.Builder,
            style: UrlNickNameStyle,
            pushMessage: PushMessage
        ) {
            if (null != bitmap) {
                remoteViews.setImageViewBitmap(R.id.pic_iv, bitmap)
            } else {
                remoteViews.setImageViewResource(R.id.pic_iv, R.drawable.default_multi_style_push_bg)
            }
            builder.setCustomContentView(remoteViews)
            style.sendNotification(pushMessage, builder)
        }
    }

    override fun handleIntent(intent: Intent): Boolean {
        val bundle = intent.extras
        bundle?.let {
            val data = HashMap<String, String>()
            for (key in bundle.keySet()) {
                val value = getExtraString(bundle, key)
                if (null != value) {
                    data[key] = value
                }
            }
            data["from"] = "1"
            val pushMessage = PushMessage.fromMap(data).build()

            val action = pushMessage.action
            if (!action.isNullOrEmpty()) {
                KLog.i(
                    "whs",
                    "onClickNotification channel=%s action=%s", "fcm", action
                )

                // 点击统计
                PushStatusReporter.reportClickStatus(pushMessage)

                // 页面跳转
                ConfigDelegate.getEventCallback()?.onEvent(NotificationHelper.appendPushActionTag(action))

                return true
            } else {
                KLog.w(
                    "whs",
                    "onClickNotification title=%s 跳转地址为空", "fcm"
                )
            }
        }

        return false
    }

    fun showNotification(
        pushMessage: PushMessage,
        customTitle: String?,
        customDesc: String?,
        picUrl: String?
    ) {

        var title = pushMessage.title
        var desc = pushMessage.desc

        val provider = ConfigDelegate.getUserProfileProvider()
        val profile = provider?.getSimpleUserProfile()

        profile?.run {
            if (customTitle != null && customTitle.contains("\$\$") && !TextUtils.isEmpty(profile.name)) {
                title = profile.name?.let {
                    customTitle.replace("\$\$", it, true)
                }
            }

            if (customDesc != null && customDesc.contains("\$\$") && !TextUtils.isEmpty(profile.name)) {
                desc = profile.name?.let {
                    customDesc.replace("\$\$", it, true)
                }
            }
        }
        val mContext: Context = RuntimeInfo.getSAppContext()
        val icons = PushManager.getNotificationIcons()
        val builder = NotificationHelper.buildNotification(
            mContext, pushMessage, DefaultNotificationClickActivity::class.java,
            icons.first, icons.second,
        )

        val remoteViews = RemoteViews(mContext.packageName, R.layout.multi_style_push_message_small_pic)
        remoteViews.setTextViewText(R.id.title_tv, title)
        if (!TextUtils.isEmpty(pushMessage.desc)) {
            remoteViews.setTextViewText(R.id.desc_tv, desc)
        }

        val style: UrlNickNameStyle = this
        ThreadUtils.runAsync {
            loadPicture(picUrl, remoteViews, builder, style, pushMessage)
        }
    }

    fun getExtraString(bundle: Bundle, key: String): String? {
        val value = bundle[key] ?: return null
        return if (value is String) {
            value
        } else value.toString()
    }

    fun sendNotification(pushMessage: PushMessage, builder: NotificationCompat.Builder) {
        val mContext: Context = RuntimeInfo.getSAppContext()
        val notificationManagerCompat = NotificationManagerCompat.from(mContext)
        val notifyId: Int = pushMessage.getNotifyId()
        if (pushMessage.pushGroup == -1) {
            builder.setGroup(pushMessage.pushId.toString())
        }

        KLog.d(
            "Notification",
            "profile sendNotify notifyId=$notifyId"
        )
        notificationManagerCompat.notify(notifyId, builder.build())
    }

    override fun onNotificationClicked(
        msgId: Long,
        msgBody: ByteArray?,
        channelName: String?,
        context: Context?,
        flag: Int
    ) {
        StatsDispatcher.getInstance().onEventWithLabel("OnNotificationClicked", "UrlNickNameStyle")
    }

    override fun onPushMessageReceived(
        msgId: Long,
        msgBody: ByteArray?,
        channelName: String?,
        context: Context?,
        extraMap: Map<String, String>?
    ) {
        //消息体
        val message = msgBody?.let { String(it, Charsets.UTF_8) }
        message?.run {

            KLog.i(tag, "onPushMessageReceived msgBody = " + message)


            var json: JsonObject? = null
            try {
                json = JsonParser().parse(message).asJsonObject
            } catch (_: Exception) {
            }

            json?.run {
                //图片地址
                val picUrl: String? = json["pic_url"]?.asString

                //自定义标题
                val customTitle = json["custom_title"]?.asString
                //自定义描述
                val customDesc = json["custom_desc"]?.asString

                //消息体
                PushMessage.fromJson(message).setMsgId(msgId).setChannelType(channelName).build()?.run {

                    //上报展示统计
                    PushStatusReporter.reportShowStatus(this)

                    this.action?.let {
                        //系统通知弹窗是否打开
                        if (NotificationManagerCompat.from(RuntimeInfo.getSAppContext()).areNotificationsEnabled()) {
                            //上报弹窗通知统计
                            PushStatusReporter.reportEfoxShow(this)
                        }
                        showNotification(this, customTitle, customDesc, picUrl)
                    }
                }
            }
        }
    }
}
