package com.yy.pushsvc.template

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.app.NotificationCompat
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class YYPushCustomViewUtilTest {

    @Test
    fun templateTextsLandInTheirCellsOfTheCustomNotification() {
        val ctx: Context = RuntimeEnvironment.getApplication()
        val template = """{"childs":[[{"viewtype":"layout","type":"linear","direction":"vertical","size":2,
            "childs":[[{"viewtype":"text","textkey":"title","defaultcolorkey":"fg","align":"start"}],
                      [{"viewtype":"text","textkey":"desc","defaultcolorkey":"fg","align":"end"}]]}]]}"""
        val payload = JSONObject("""{"yycustompushdata":{"textmap":{"title":"Hello","desc":"New templates"},"colormap":{"fg":"#FF3366"}}}""")
        val util = YYPushCustomViewUtil()
        util.init("7", 1L, "yypush", 42, payload, ctx, false, template, null)
        val notification = NotificationCompat.Builder(ctx, "push")
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setCustomContentView(util.parsePushCustomContent().mRemoteView)
            .build()

        util.handlePushImages(notification, 42)

        val posted = shadowOf(ctx.getSystemService(NotificationManager::class.java)).getNotification(42)
        val view = posted.contentView.apply(ctx, FrameLayout(ctx))
        val title = view.findViewById<TextView>(R.id.notification_text_start)
        assertEquals("Hello", title.text.toString())
        assertEquals(Color.parseColor("#FF3366"), title.currentTextColor)
        assertEquals("New templates", view.findViewById<TextView>(R.id.notification_text_end).text.toString())
    }
}
