package com.midaza.push

import android.app.Application
import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.WallpaperManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import app.cache.DbCache
import com.alvivel.push.PushSdkConfig
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.PreferenceUtil
import com.fenlatra.net.ServerHost
import com.google.gson.JsonParser
import com.melvirex.vfly.PushService
import com.midaza.push.lockscreen.ScreenPushActivity
import com.midaza.push.lockscreen.dealScreenPushMsg
import java.awt.image.BufferedImage
import java.nio.file.Files
import javax.imageio.ImageIO
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [PushFlowTest.PlainWallpaper::class])
class PushFlowTest {
    /** Robolectric's own WallpaperManager shadow does not load on SDK 35 here. */
    @Implements(WallpaperManager::class)
    class PlainWallpaper {
        @Implementation
        fun getDrawable(): Drawable = ColorDrawable(Color.DKGRAY)
    }

    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: LocalServer
    private lateinit var service: PushService

    @Before
    fun setUp() {
        DbCache.instance = null
        RuntimeInfo.sAppContext = app
        RuntimeContext.init(app)
        PreferenceUtil.init(app)
        server = LocalServer(0, Files.createTempDirectory("push").toFile())
        System.setProperty(ServerHost.PROPERTY, server.base)
        service = Axis.getService(PushService::class.java)!!
        service.initPush(app, PushSdkConfig())
        waitFor("token report") { server.push.tokens.isNotEmpty() }
    }

    @After
    fun tearDown() {
        System.clearProperty(ServerHost.PROPERTY)
        server.close()
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out: $what")
    }

    @Test
    fun initCreatesChannelsAndTokenReachesServer() {
        val channels = app.getSystemService(NotificationManager::class.java).notificationChannels.map { it.id }
        assertTrue(channels.toString(), channels.containsAll(listOf(app.getString(R.string.default_notification_channel_id),
            app.getString(R.string.high_notification_channel_id), app.getString(R.string.max_notification_channel_id))))
        assertEquals(service.getToken(), server.push.tokens.values.single().values.single())
    }

    private fun picture(): String {
        val file = Files.createTempFile("pic", ".png").toFile()
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file)
        return file.path
    }

    @Test
    fun vflyPushShowsButtonStyleAndTapReportsClick() {
        val extras = mapOf("title" to "New template", "desc" to "Try it", "action" to "main/main?x=1",
            "style" to "2", "pic" to picture(), "btn_text" to "Make", "pushId" to "77", "uploadPush" to "1")
        val worker = Thread { PushManager.msgProcessor.onPushMessageReceived(9L, "vfly".toByteArray(), "FCM", app, extras) }
        worker.start()
        worker.join()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val view = posted.contentView.apply(app, FrameLayout(app))
        assertEquals("New template", view.findViewById<TextView>(R.id.title_tv).text.toString())
        assertEquals("Make", view.findViewById<TextView>(R.id.make_btn).text.toString())
        waitFor("show status") { server.push.statuses.size == 1 }

        val tap = shadowOf(posted.contentIntent).savedIntent
        val activity = Robolectric.buildActivity(DefaultNotificationClickActivity::class.java, tap).setup().get()
        assertTrue(activity.isFinishing)
        waitFor("click status") { server.push.statuses.size == 2 }
        assertEquals(listOf(3, 2), server.push.statuses.map { it["type"].asInt })
        assertEquals(77L, server.push.statuses[1]["pushid"].asLong)
    }

    @Test
    fun lockScreenPushCachedWhileScreenOnShowsOnScreenOff() {
        val payload = JsonParser.parseString("""{"pushId":5,"screenPush":{"showType":1,"styleType":"picText",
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
    }
}
