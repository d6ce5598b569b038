package com.midaza.push

import android.app.Application
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.app.WallpaperManager
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.cache.DbCache
import app.push.notification.PushPrefs
import com.alibaba.android.arouter.launcher.ARouter
import com.alvivel.push.PushSdkConfig
import com.dralavo.commonutil.util.PreferenceUtil
import com.dralavo.davinci.DavinciEditorActivity
import com.dralavo.davinci.editor.EditorServices
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.webview.CommonWebViewActivity
import com.dralavo.webview.ExWebViewDelegateActivity
import com.google.gson.JsonParser
import com.midaza.push.lockscreen.ScreenPushActivity
import com.midaza.push.lockscreen.dealScreenPushMsg
import com.yy.pushsvc.bridge.YYPushMsgReceiver
import java.awt.image.BufferedImage
import java.nio.file.Files
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the app's HTTP client keeps the first server it sees, and each case starts its own.
@Config(application = Application::class, shadows = [PushFlowTest.PlainWallpaper::class], instrumentedPackages = ["com.midaza.push.PushFlowTest"])
class PushFlowTest : PushTestBase() {
    /** Robolectric's own WallpaperManager shadow does not load on SDK 35 here. */
    @Implements(WallpaperManager::class)
    class PlainWallpaper {
        @Implementation
        fun getDrawable(): Drawable = ColorDrawable(Color.DKGRAY)
    }

    @Test
    fun initCreatesChannelsAndTokenReachesServer() {
        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels.map { it.id }
        assertTrue(channels.toString(), channels.containsAll(listOf(app.getString(R.string.default_notification_channel_id),
            app.getString(R.string.high_notification_channel_id), app.getString(R.string.max_notification_channel_id))))
        assertEquals(service.getToken(), server.push.tokens.values.single().values.single())

        // the debug screen's clearToken, then a restart: the SDK hands the same token again and it is reported again
        waitFor("token bound") { PushPrefs.isBindToken() }
        service.clearToken()
        server.push.tokens.clear()
        service.initPush(app, PushSdkConfig())
        waitFor("token reported again") { server.push.tokens.isNotEmpty() }
    }

    private fun picture(): String {
        val file = Files.createTempFile("pic", ".png").toFile()
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file)
        return file.path
    }

    /**
     * A push as the SDK hands it on, a broadcast to the manifest's receiver: a vfly one (style 1 unless given)
     * unless a payload is given.
     */
    private fun send(extras: Map<String, String>, payload: String = "vfly") {
        app.sendBroadcast(Intent(app, YYPushMsgReceiver::class.java).putExtra("MsgID", 9L).putExtra("ChannelType", "FCM")
            .putExtra("payload", payload.toByteArray()).putExtra("MsgData", HashMap(mapOf("style" to "1") + extras)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun post(extras: Map<String, String>): Notification {
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java))
        val before = shown.allNotifications.lastOrNull()
        send(extras)
        var posted: Notification? = null
        waitFor("notification") { shown.allNotifications.lastOrNull()?.takeIf { it !== before }?.also { posted = it } != null }
        return posted!!
    }

    /** A tap: the notification's content intent opens the invisible tap activity. */
    private fun tap(posted: Notification) =
        Robolectric.buildActivity(DefaultNotificationClickActivity::class.java, shadowOf(posted.contentIntent).savedIntent).setup().get()

    private fun nextStarted(): Intent {
        var started: Intent? = null
        waitFor("an activity started") { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    @Test
    fun tappedMomentImagePushOpensTheEditorWithItsMaterialAndTheAppIcon() {
        tap(post(mapOf("title" to "New look", "action" to "piccut://push?action=moment/image&bi_id=105")))
        // the editor's option is set once the server has answered with material 105
        waitFor("editor option") { EditorServices.davinciOption != null }
        assertEquals("android.resource://${app.packageName}/${com.ai.piccut.R.drawable.ic_icon}", EditorServices.davinciOption!!.inputPath)
        val editor = nextStarted()
        assertEquals(DavinciEditorActivity::class.java.name, editor.component!!.className)
        assertEquals(105, (editor.getSerializableExtra("extra_material") as MaterialItem).id)
    }

    @Test
    fun tappedWebPushesOpenTheirPageInAppOrInTheBrowser() {
        ARouter.init(app)
        val page = "https://pages.example/promo?action=web/interweb"
        tap(post(mapOf("title" to "Promo", "action" to page)))
        val web = Robolectric.buildActivity(CommonWebViewActivity::class.java, nextStarted()).setup().get()
        assertEquals("$page&action_tag=push", shadowOf(web.findViewById<WebView>(com.dralavo.webview.R.id.mWebView)).lastLoadedUrl)

        val link = "https://pages.example/news?action=web/exweb&action_tag=push"
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser)
        tap(post(mapOf("title" to "News", "action" to link.substringBefore("&"))))
        val delegate = Robolectric.buildActivity(ExWebViewDelegateActivity::class.java, nextStarted()).setup().get()
        assertEquals(Intent.ACTION_VIEW to link, shadowOf(delegate).nextStartedActivity.let { it.action to it.dataString })
    }

    @Test
    fun vflyPushShowsButtonStyleAndTapReportsClick() {
        val extras = mapOf("title" to "New template", "desc" to "Try it", "action" to "main/main?x=1",
            "style" to "2", "pic" to picture(), "btn_text" to "Make", "pushId" to "77", "uploadPush" to "1")
        val posted = post(extras)
        val view = posted.contentView.apply(app, FrameLayout(app))
        assertEquals("New template", view.findViewById<TextView>(R.id.title_tv).text.toString())
        assertEquals("Make", view.findViewById<TextView>(R.id.make_btn).text.toString())
        assertTrue(view.findViewById<ImageView>(R.id.pic_iv).drawable is BitmapDrawable)
        waitFor("show status") { server.push.statuses.size == 1 }

        assertTrue(tap(posted).isFinishing)
        waitFor("click status") { server.push.statuses.size == 2 }
        assertEquals(listOf(3, 2), server.push.statuses.map { it["type"].asInt })
        assertEquals(77L, server.push.statuses[1]["pushid"].asLong)
    }

    @Test
    fun eachPayloadStyleShowsItsTextsAndPicture() {
        val pic = picture()
        PreferenceUtil.putString2("simple_profile", """{"name":"Ann","avatarLocalPath":"$pic"}""")
        service.setLocation("Rio")
        val texts = """"title":"T","desc":"D","action":"main/main?x=1","custom_title":"Hi $$","custom_desc":"For $$""""
        // payload (its pushId is the notification's id) -> title, text, picture shown
        val styles = listOf(
            """{"pushId":11,"biz_type":"material_pic_push","material_pic":"$pic",$texts}""" to listOf("Hi Ann", "For Ann", true),
            """{"pushId":12,"biz_type":"profile_push",$texts}""" to listOf("Hi Ann", "For Ann", true),
            """{"pushId":13,"biz_type":"location_push",$texts}""" to listOf("Hi Ann", "For Ann", true),
            """{"pushId":14,"biz_type":"pic_location_push","material_pic":"$pic",$texts}""" to listOf("Hi Rio", "For Rio", true),
            """{"pushId":15,"biz_type":"url_nickname","pic_url":"$pic",$texts}""" to listOf("Hi Ann", "For Ann", true),
            """{"pushId":16,"yypushskiplink":"main/main","title":"Sale","desc":"Today","action":"main/main?x=1"}""" to listOf("Sale", "Today", false),
            """{"pushId":17,"biz_type":"other","title":"News","desc":"Fresh","action":"main/main?x=1"}""" to listOf("News", "Fresh", false),
            """{"pushId":19,"bizPlatform":null,"title":"News","desc":"Fresh","action":"main/main?x=1"}""" to listOf("News", "Fresh", false))
        send(emptyMap(), """{"pushId":18,"biz_type":"log_style",$texts}""")
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java))
        for ((payload, expected) in styles) {
            send(emptyMap(), payload)
            val id = JsonParser.parseString(payload).asJsonObject["pushId"].asInt
            waitFor("notification $id") { shown.getNotification(id) != null }
            val posted = shown.getNotification(id)
            val view = posted.contentView?.apply(app, FrameLayout(app))
            val title = view?.findViewById<TextView>(R.id.title_tv)?.text ?: posted.extras.getCharSequence(Notification.EXTRA_TITLE)
            val text = view?.findViewById<TextView>(R.id.desc_tv)?.text ?: posted.extras.getCharSequence(Notification.EXTRA_TEXT)
            val picture = view?.findViewById<ImageView>(R.id.pic_iv)?.drawable is BitmapDrawable
            assertEquals(payload, expected, listOf(title.toString(), text.toString(), picture))
        }
        // a log request shows nothing
        assertNull(shown.getNotification(18))
    }

    @Test
    fun lockScreenPushCachedWhileScreenOnShowsOnScreenOffAndReportsShowAndClick() {
        val payload = JsonParser.parseString("""{"pushId":5,"screenPush":{"showType":1,"styleType":"picText","uploadPush":1,
            "picTextPushMsg":{"title":"Cut it out","subTitle":"New cut-out","coverPic":"","action":"main/main"}}}""")
        assertTrue(dealScreenPushMsg(app, "FCM", 3L, payload.asJsonObject))
        waitFor("cached") { DbCache.getInstance(app).getStringOrDefault("scr_push_msg", "").isNotEmpty() }

        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        var started: Intent? = null
        waitFor("lock-screen page") { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        assertEquals(ScreenPushActivity::class.java.name, started!!.component!!.className)
        val page = Robolectric.buildActivity(ScreenPushActivity::class.java, started).setup().get()
        assertEquals("Cut it out", page.findViewById<TextView>(R.id.titleTv).text.toString())
        waitFor("show status") { server.push.statuses.size == 1 }
        page.findViewById<ImageView>(R.id.coverIv).performClick()
        waitFor("click status") { server.push.statuses.size == 2 }
        assertEquals(listOf(3, 2), server.push.statuses.map { it["type"].asInt })
    }
}
