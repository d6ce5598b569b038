package com.yy.pushsvc

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.midaza.push.PushTestBase
import com.yy.pushsvc.apm.ApmReportTools
import com.yy.pushsvc.bridge.YYPushMsgReceiver
import com.yy.pushsvc.facknotification.NotificationActivity
import com.yy.pushsvc.facknotification.NotificationEntity
import com.yy.pushsvc.locknotification.LockActivity
import com.yy.pushsvc.model.NotificationDispatcher
import com.yy.pushsvc.model.TokenStore
import com.yy.pushsvc.newregist.RegisterType
import com.yy.pushsvc.template.PushNotModleUtil
import com.yy.pushsvc.thirdparty.PushOppoRegisterCallBack
import com.yy.pushsvc.util.PushHttpUtil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushSdkTest : PushTestBase() {
    private fun sdkBroadcasts() = shadowOf(app).broadcastIntents.filter { it.component?.className == YYPushMsgReceiver::class.java.name }

    @Test
    fun sameMsgIdIsBroadcastOnceAndItsArrivalPostedToThePushServer() {
        val msg = """{"msgid":501,"pushid":7,"payload":"{\"title\":\"Hi\"}"}"""
        assertTrue(NotificationDispatcher.dispacthMsg(app, "FCM", msg))
        assertFalse(NotificationDispatcher.dispacthMsg(app, "OPPO", msg))

        val sent = sdkBroadcasts().single()
        assertEquals(501L, sent.getLongExtra("MsgID", 0))
        assertEquals("""{"title":"Hi"}""", String(sent.getByteArrayExtra("payload")!!))
        waitFor("arrival statistics uploaded and dropped") {
            server.push.sdkPosts.any { it.startsWith("/v1/pushSdk/statistics?") && it.contains("%22msgID%22%3A501") } &&
                TokenStore.getInstance().getUnReportedStasticsFromDb(app) == null
        }
        // the HTTPS client's form post, as the statistics upload makes it, answers with the server's body
        assertEquals("""{"code":0,"count":2}""", PushHttpUtil.post(server.base + "/v1/pushSdk/statistics", "a=1", false).result)
    }

    @Test
    fun oppoRegisterIdIsStoredAndUploaded() {
        PushOppoRegisterCallBack().onRegister(0, "oppo-reg-1")
        waitFor("OPPO id stored") { TokenStore.getInstance().getTokenByType("OPPO") == "oppo-reg-1" }
        waitFor("device info upload") { server.push.sdkPosts.any { it.startsWith("/v1/pushSdk/deviceInfo?") && it.contains("oppo-reg-1") } }
    }

    @Test
    fun apmReportsReachTheReporterOffTheBizPlatformWithTheirCodesMapped() {
        val codes = mutableListOf<String>()
        ApmReportTools.setApmReporter { _, appId, _, code, _ -> codes.add("$appId $code") }
        ApmReportTools.reportLogin(1, "200") // the app's default registration type is the biz platform
        val type = BasePush.getInstance().registType
        BasePush.getInstance().setRegistType(RegisterType.MID_PLATFORM)
        ApmReportTools.reportLogin(12, "200")
        ApmReportTools.reportBindUid(3, "0")
        BasePush.getInstance().setRegistType(type)
        ApmReportTools.setApmReporter(null)
        assertEquals(listOf("PUSH/android/pushLogin 0", "PUSH/android/bindUid -1"), codes)
    }

    @Test
    fun lockScreenPagerShowsOnePagePerPushAndReportsEachShown() {
        val template = """{"childs":[[{"viewtype":"text","textkey":"title","defaultcolorkey":"fg","align":"start"}]]}"""
        app.getSharedPreferences(PushNotModleUtil.PREFS, 0).edit().putString("5", template).commit()
        val infos = arrayListOf(1L, 2L).map { id ->
            LockInfo().apply {
                msgId = id; pushId = 70 + id; channelType = "FCM"
                payload = """{"yycustompushlargetype":5,"yycustompushdata":{"textmap":{"title":"Push $id"},"colormap":{"fg":"#FF3366"}}}"""
            }
        }
        LockActivity.startMyself(app, ArrayList(infos))
        val activity = Robolectric.buildActivity(LockActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()

        assertFalse(activity.isFinishing)
        assertEquals(2, activity.findViewById<ViewPager>(com.yy.pushsvc.lock.R.id.ll_lock_pager_viewpager).adapter!!.count)
        assertTrue(activity.findViewById<TextView>(com.yy.pushsvc.lock.R.id.tv_lock_pager_time).text.contains(":"))
        assertEquals(listOf(2, 2), sdkBroadcasts().map { it.getIntExtra("YY_EFOX_TYPE", 0) })
    }

    @Test
    fun fakeBannerSlidesInWithItsTextsAndATapBroadcastsTheClick() {
        val entity = NotificationEntity().apply {
            payload = """{"pushid":9}"""; title = "Hello"; desc = "New templates"
            msgId = 3; pushId = "9"; channelType = "FCM"; notificationId = 4
        }
        NotificationActivity.startMyself(app, entity)
        val activity = Robolectric.buildActivity(NotificationActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))

        val banner = activity.findViewById<android.view.ViewGroup>(com.yy.pushsvc.fack.R.id.notification_view)
        assertEquals("Hello", banner.findViewById<TextView>(com.yy.pushsvc.fack.R.id.tv_title).text.toString())
        assertEquals("New templates", banner.findViewById<TextView>(com.yy.pushsvc.fack.R.id.tv_content).text.toString())
        banner.getChildAt(0).performClick()
        val click = sdkBroadcasts().last()
        assertEquals("NotificationClicked", click.getStringExtra("PushBroadcastType"))
        assertEquals(3, click.getIntExtra("notification_type", 0))
    }
}
