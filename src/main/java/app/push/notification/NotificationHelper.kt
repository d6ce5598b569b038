/*
 * Turns PushMessage objects into posted Android notifications. showMultiStyle picks a layout by
 * style; each path gets a builder from buildNotification that carries the click intent, priority
 * and channel. It then fills RemoteViews with the title, the description and an image fetched by
 * loadBitmap, and hands the builder to sendNotification, which groups the notification and posts
 * it under the message's notify id. sendDefaultNotification is a plain-text path that skips custom
 * views. The only shared state is notificationChannelId, which getChannelId fills once a channel
 * has been created, and each image load blocks the calling thread for up to ten seconds.
 */
package app.push.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Pair
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import app.push.delegate.ConfigDelegate

import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import display.DisplayUtil
import screen.ScreenUtils
import com.melvirex.vfly.bean.PushMessage
import com.midaza.push.DefaultNotificationClickActivity
import com.midaza.push.PushManager
import com.midaza.push.R

import java.io.File
import java.util.HashMap
import java.util.concurrent.TimeUnit

import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo

object NotificationHelper  {

    /**
     * Cached id of the channel created by getChannelId; null until then, and once non-null
     * getChannelId returns it without creating a channel again.
     */
    @JvmField
    var notificationChannelId : String? = null

    /**
     * Returns false for a null message, an empty title, an unknown style or any exception thrown
     * while building or posting, so false never says which of these happened; otherwise it returns
     * the chosen builder's result.
     */
    fun showMultiStyle(pushMsg: PushMessage?): Boolean {
        if(pushMsg == null || TextUtils.isEmpty(pushMsg.title)) {
            return false
        }

        return try {
            // Style codes map to builders: 1 is a small picture, 2 is a small picture with a
            // button, 3 is collapsed plus expanded pictures; any other value posts nothing.
            when (pushMsg.style) {
                1 -> {
                    showSmallPicStyle(pushMsg)
                }
                2 -> {
                    showSmallPicButtonStyle(pushMsg)
                }
                3 -> {
                    showMultiStyleNotification(pushMsg)
                }
                else -> false
            }
        } catch (e: Exception) {
            KLog.e("PushHelper", "处理多样式推送消息异常")
            false
        }
    }

    /**
     * 展示多样式推送消息
     */
    fun showMultiStyleNotification(pushMessage: PushMessage): Boolean {
        // Builds a collapsed view from the small-picture layout and an expanded view from the
        // big-picture layout; it returns false without posting when neither picture URL is set,
        // even though the builder was already made.
        val appContext = RuntimeInfo.getSAppContext()
        val iconRes: Pair<Int, Int> = PushManager.getNotificationIcons()
        val builder = buildNotification(appContext, pushMessage, DefaultNotificationClickActivity::class.java, iconRes.first, iconRes.second)
        val smallContentView = RemoteViews(appContext.packageName, R.layout.multi_style_push_message_small_pic)
        smallContentView.setTextViewText(R.id.title_tv, pushMessage.title)
        if (!TextUtils.isEmpty(pushMessage.desc)) {
            smallContentView.setTextViewText(R.id.desc_tv, pushMessage.desc)
        }
        // Each view prefers its own picture and falls back to the other, so a message with only
        // bigPic still shows it in both views; a null multiStyle leaves both URLs null.
        var smallUrl = pushMessage.multiStyle?.smallPic
        if (TextUtils.isEmpty(smallUrl)) {
            smallUrl = pushMessage.multiStyle?.bigPic
        }
        if (TextUtils.isEmpty(smallUrl)) {
            return false
        }
        // Target size is 84 by 64 dp; when loading fails or times out the bundled placeholder
        // drawable is shown, so a bad URL still posts a notification.
        val smallBitmap: Bitmap? = loadBitmap(smallUrl, 84, 64)
        if (null != smallBitmap) {
            smallContentView.setImageViewBitmap(R.id.pic_iv, smallBitmap)
        } else {
            smallContentView.setImageViewResource(R.id.pic_iv, R.drawable.default_multi_style_push_bg)
        }
        builder.setCustomContentView(smallContentView)
        val bigContentView = RemoteViews(appContext.packageName, R.layout.multi_style_push_message_big_pic)
        bigContentView.setTextViewText(R.id.title_tv, pushMessage.title)
        // The push logo resource comes from ConfigDelegate and appears only in the expanded
        // layout.
        val delegate = ConfigDelegate
        val pushLogo = delegate.getPushLogo()
        bigContentView.setImageViewResource(R.id.pushLogoIv, pushLogo)
        if (!TextUtils.isEmpty(pushMessage.desc)) {
            bigContentView.setTextViewText(R.id.desc_tv, pushMessage.desc)
        }
        var bigUrl = pushMessage.multiStyle?.bigPic
        if (TextUtils.isEmpty(bigUrl)) {
            bigUrl = pushMessage.multiStyle?.smallPic
        }
        if (TextUtils.isEmpty(bigUrl)) {
            return false
        }
        // Width -1 tells loadBitmap to use the device's real screen width; the height is 157 dp.
        val bigBitmap = loadBitmap(bigUrl, -1, 157)
        if (null != bigBitmap) {
            bigContentView.setImageViewBitmap(R.id.big_pic_iv, bigBitmap)
        } else {
            bigContentView.setImageViewResource(R.id.big_pic_iv, R.drawable.default_multi_style_push_bg)
        }
        builder.setCustomBigContentView(bigContentView)
        // Posting happens only after both views are attached; an early return above leaves nothing
        // shown.
        sendNotification(pushMessage, builder)
        return true
    }

    fun showSmallPicStyle(pushMessage: PushMessage): Boolean {
        val appContext = RuntimeInfo.getSAppContext()
        val iconRes: Pair<Int, Int> = PushManager.getNotificationIcons()
        val builder = buildNotification(appContext, pushMessage, DefaultNotificationClickActivity::class.java, iconRes.first, iconRes.second)
        val smallContentView = RemoteViews(appContext.packageName, R.layout.multi_style_push_message_small_pic)
        smallContentView.setTextViewText(R.id.title_tv, pushMessage.title)
        if (!TextUtils.isEmpty(pushMessage.desc)) {
            smallContentView.setTextViewText(R.id.desc_tv, pushMessage.desc)
        }
        // Only a present multiStyle with an empty smallPic aborts; with multiStyle null the URL
        // below is null, loadBitmap returns null and the placeholder is used, so the notification
        // still posts.
        if (pushMessage.multiStyle != null && TextUtils.isEmpty(pushMessage.multiStyle?.smallPic)) {
            return false
        }
        val smallUrl = pushMessage.multiStyle?.smallPic
        val smallBitmap: Bitmap? = loadBitmap(smallUrl, 84, 64)
        if (null != smallBitmap) {
            smallContentView.setImageViewBitmap(R.id.pic_iv, smallBitmap)
        } else {
            smallContentView.setImageViewResource(R.id.pic_iv, R.drawable.default_multi_style_push_bg)
        }
        builder.setCustomContentView(smallContentView)
        sendNotification(pushMessage, builder)
        return true
    }

    fun showSmallPicButtonStyle(pushMessage: PushMessage): Boolean {
        val appContext = RuntimeInfo.getSAppContext()
        val iconRes: Pair<Int, Int> = PushManager.getNotificationIcons()
        val builder = buildNotification(appContext, pushMessage, DefaultNotificationClickActivity::class.java, iconRes.first, iconRes.second)
        // Same flow as showSmallPicStyle, but with the button layout and an optional button label.
        val smallContentView = RemoteViews(appContext.packageName, R.layout.multi_style_push_message_small_pic_btn)
        smallContentView.setTextViewText(R.id.title_tv, pushMessage.title)
        if (!TextUtils.isEmpty(pushMessage.desc)) {
            smallContentView.setTextViewText(R.id.desc_tv, pushMessage.desc)
        }
        if (pushMessage.multiStyle != null && TextUtils.isEmpty(pushMessage.multiStyle?.smallPic)) {
            return false
        }

        val smallUrl = pushMessage.multiStyle?.smallPic
        val smallBitmap: Bitmap? = loadBitmap(smallUrl, 84, 64)
        if (null != smallBitmap) {
            smallContentView.setImageViewBitmap(R.id.pic_iv, smallBitmap)
        } else {
            smallContentView.setImageViewResource(R.id.pic_iv, R.drawable.default_multi_style_push_bg)
        }
        // An empty or absent buttonText keeps whatever label the layout defines.
        if (pushMessage.multiStyle != null && !TextUtils.isEmpty(pushMessage.multiStyle?.buttonText)) {
            smallContentView.setTextViewText(R.id.make_btn, pushMessage.multiStyle?.buttonText)
        }
        builder.setCustomContentView(smallContentView)
        sendNotification(pushMessage, builder)
        return true
    }

    /**
     * Converts the dp target size to pixels, starts a Glide bitmap request and waits on it; an
     * empty URL returns null without loading, and any failure, including the ten-second timeout,
     * is logged and turned into null.
     */
    fun loadBitmap(imgUrl: String?, targetWidthDp: Int, targetHeightDp: Int): Bitmap? {
        if (TextUtils.isEmpty(imgUrl)) {
            return null
        }
        try {
            val targetWidth: Int
            val targetHeight: Int
            // -1 marks full width: the real screen width in pixels is used directly rather than
            // being converted from dp.
            if (targetWidthDp == -1) {
                targetWidth = ScreenUtils.getRealWidth(RuntimeInfo.getSAppContext())
                targetHeight = DisplayUtil.dip2px(RuntimeInfo.getSAppContext(), targetHeightDp.toFloat())
            } else {
                targetWidth = DisplayUtil.dip2px(RuntimeInfo.getSAppContext(), targetWidthDp.toFloat())
                targetHeight = DisplayUtil.dip2px(RuntimeInfo.getSAppContext(), targetHeightDp.toFloat())
            }
            // The prefix check on "http" also matches https URLs; anything else is treated as a
            // local file path and loaded through File.
            val future = if(imgUrl!!.startsWith("http")) {
                Glide.with(RuntimeInfo.getSAppContext()).asBitmap()
                    .load(imgUrl).submit(targetWidth, targetHeight)
            } else {
                Glide.with(RuntimeInfo.getSAppContext())
                    .asBitmap().load(File(imgUrl)).submit(targetWidth, targetHeight)
            }
            // Blocks the caller for up to ten seconds; a TimeoutException lands in the catch below
            // like any other error.
            return future[10, TimeUnit.SECONDS]
        } catch (e: Exception) {
            e.printStackTrace()
            KLog.e("PushHelper", "loadPictureAsBitmap fail")
        }

        return null
    }

    /**
     * Always returns the same seven keys; absent numeric fields become "-1" and absent text fields
     * become empty strings. For example, {"pushId":42,"title":"Hi"} yields pushId "42", id "-1",
     * title "Hi", and empty action, desc, yypushskiplink and channelType.
     */
    fun parsePayload(payloadJson: JsonObject): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["pushId"] = payloadJson.get("pushId")?.asLong?.toString() ?: "-1"
        params["id"] = payloadJson.get("id")?.asLong?.toString() ?: "-1"
        params["action"] = payloadJson.get("action")?.asString ?: ""
        params["title"] = payloadJson.get("title")?.asString ?: ""
        params["desc"] = payloadJson.get("desc")?.asString ?: ""
        params["yypushskiplink"] = payloadJson.get("yypushskiplink")?.asString ?: ""
        params["channelType"] = payloadJson.get("channelType")?.asString ?: ""
        return params
    }

    /**
     * A message with a positive pushId uses its own notify id; any other message, or null, gets
     * 10086, so such notifications share one id. buildNotification uses this value as the
     * PendingIntent request code, while both posting methods call getNotifyId() on the message
     * directly.
     */
    fun getNotifyId(pushMessage: PushMessage?): Int {
        return if (pushMessage != null && pushMessage.pushId > 0L) pushMessage.getNotifyId() else 10086
    }

    /**
     * Posts a plain notification with the standard title and text instead of custom views; it
     * needs ConfigDelegate.getContext() to be non-null, and an empty title only logs and returns.
     */
    fun sendDefaultNotification(message: PushMessage) {
        if(TextUtils.isEmpty(message.title)) {
            KLog.e("PushHelper", "sendDefaultNotification fail: title empty. channel=%s id=%s",
                    null, message.channelType, message.id)
            return
        }

        val delegate = ConfigDelegate
        val appContext = delegate.getContext()!!
        val builder = buildNotification(appContext, message, DefaultNotificationClickActivity::class.java, PushManager.getNotificationIcons().first, PushManager.getNotificationIcons().second)
        builder.setContentTitle(message.title)
        if (!TextUtils.isEmpty(message.desc)) {
            builder.setContentText(message.desc)
        }
        val notificationManager = NotificationManagerCompat.from(delegate.getContext()!!)
        val notifyId = message.getNotifyId()
        KLog.d("Notification", "sendDefaultNotification notifyId=" + notifyId)
        // A pushGroup of -1 groups the notification under its pushId as text, so messages sharing
        // a pushId are bundled together; any other value leaves it ungrouped.
        if (message.pushGroup == -1) {
            builder.setGroup(message.pushId.toString())
        }
        notificationManager.notify(notifyId, builder.build())
    }

    /**
     * Posts under pushMessage.getNotifyId(); posting again with the same id replaces the earlier
     * notification instead of adding a new one.
     */
    fun sendNotification(pushMessage: PushMessage, builder: NotificationCompat.Builder) {
        val notificationManager = NotificationManagerCompat.from(RuntimeInfo.getSAppContext())
        val notifyId = pushMessage.getNotifyId()
        KLog.d("Notification", "sendNotify notifyId=" + notifyId)
        if (pushMessage.pushGroup == -1) {
            builder.setGroup(pushMessage.pushId.toString())
        }
        notificationManager.notify(notifyId, builder.build())
    }

    fun getChannelId(context: Context): String {
        // On API 26 and above, the first call creates a high-importance, vibrating push_message
        // channel and caches its id, so later calls return early; below API 26 there are no
        // channels and an empty string is returned.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 8.0 以上
            if (notificationChannelId != null) return notificationChannelId!!
            val id = "push_message"
            val notificationChannel =
                NotificationChannel(id, "PushMessage", NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.description = "PushMessage"
            notificationChannel.enableVibration(true)
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            notificationManager!!.createNotificationChannel(notificationChannel)
            notificationChannelId = id
            notificationChannelId!!
        } else {
            ""
        }
    }

    /**
     * Only ongoing == 1 marks the notification as ongoing, which keeps users from swiping it away;
     * null or any other value returns false.
     */
    fun isOngoing(pushMsg: PushMessage?): Boolean {
        return pushMsg != null && pushMsg.ongoing == 1 //是否常驻
    }

    /**
     * Creates a builder whose tap opens clickActivityClass with the message's bundle as extras.
     * stickyPush == 1 raises priority to MAX, puts IMPORTANCE_DEFAULT in the importance extra and
     * selects the max channel resource. Other messages get HIGH priority, IMPORTANCE_MIN and the
     * default channel resource.
     */
    fun buildNotification(context: Context, message: PushMessage, clickActivityClass: Class<out DefaultNotificationClickActivity>, smallIcon: Int, largeIcon: Int): NotificationCompat.Builder{
        val targetIntent = Intent(context, clickActivityClass)
        targetIntent.putExtras(message.toBundle())
        // SINGLE_TOP with CLEAR_TOP reuses an existing instance of the click activity and drops
        // the activities above it rather than stacking a new copy.
        targetIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        targetIntent.putExtra("importance", if (message.stickyPush == 1) NotificationManager.IMPORTANCE_DEFAULT else NotificationManager.IMPORTANCE_MIN)

        // The request code is getNotifyId(message), so notifications with different ids keep
        // separate PendingIntents; FLAG_UPDATE_CURRENT refreshes the extras when a code repeats,
        // and newer Android versions require a mutability flag such as FLAG_IMMUTABLE.
        val pendingIntent = PendingIntent.getActivity(context, getNotifyId(message), targetIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        var priority = NotificationCompat.PRIORITY_HIGH
        val channelId: String
        if (message.stickyPush == 1) {
            priority = NotificationCompat.PRIORITY_MAX
            channelId = context.getString(R.string.max_notification_channel_id) // 高优先级push
        } else {
            channelId = context.getString(R.string.default_notification_channel_id) // 普通push
        }

        // getChannelId supplies the id passed to the constructor and creates the push_message
        // channel on API 26+, but setChannelId at the end replaces that id with the resource-based
        // one chosen above.
        return NotificationCompat.Builder(context, getChannelId(context!!))
            .setSmallIcon(smallIcon)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, largeIcon))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true) // 点击后清除该通知
            .setPriority(priority)
            .setOngoing(isOngoing(message))
            .setChannelId(channelId)
    }

    /**
     * 检测消息是否为推送消息
     */
    fun isPushAction(action: String): Boolean {
        // Treats action as a URI and returns true only when its action_tag query parameter is
        // exactly "push"; a missing parameter gives null and therefore false.
        val actionTag = Uri.parse(action).getQueryParameter("action_tag")
        KLog.d("PushHelper", "action tag = $actionTag")
        return "push" == actionTag
    }

    fun appendPushActionTag(action: String): String {
        return "$action&action_tag=push"
    }
}
