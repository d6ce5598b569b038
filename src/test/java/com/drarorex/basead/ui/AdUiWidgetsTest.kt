package com.drarorex.basead.ui

import android.app.Activity
import android.app.Application
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.drarorex.basead.error.ErrorInfo
import com.drarorex.basead.event.AdEventInfo
import com.drarorex.basead.event.AdEventManager
import com.drarorex.core.api.BaseAd
import com.drarorex.core.api.TYSDK
import com.drarorex.core.api.TYShakeViewListener
import com.drarorex.core.common.entity.AdConfig
import com.drarorex.core.common.entity.AdSetting
import com.drarorex.core.common.entity.DataInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdUiWidgetsTest {
    private val controller = Robolectric.buildActivity(Activity::class.java).setup()
    private val activity = controller.get()

    @Test
    fun shakeOnShakeAdFiresClick() {
        TYSDK.init(activity, "app", "key")
        val sensorManager = activity.application.getSystemService(SensorManager::class.java)
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensorManager).addSensor(sensor)
        var clicks = 0
        val shakeView = ShakeNativeBorderThumbView(activity)
        shakeView.setOnShakeListener(BaseShakeView.ShakeListener { clicks++; true }, AdSetting())
        activity.setContentView(FrameLayout(activity).apply { addView(shakeView, FrameLayout.LayoutParams(100, 100)) })
        controller.windowFocusChanged(true)
        shadowOf(Looper.getMainLooper()).idle()
        // z acceleration beyond gravity: 5 is a tilt, 20 a shake (the default strength is 12).
        val shake = { extra: Float ->
            shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(0L)
                    .setValues(floatArrayOf(0f, 0f, SensorManager.GRAVITY_EARTH + extra)).build())
        }
        shake(5f)
        assertEquals(0, clicks)
        shake(20f)
        assertEquals(1, clicks)

        // A hidden shake ad stops listening.
        shakeView.visibility = View.GONE
        shake(0f)
        shake(20f)
        assertEquals(1, clicks)
    }

    @Test
    fun halfScreenViewShowsItsAd() {
        val media = View(activity)
        val baseAd = object : BaseAd() {
            override fun getShakeView(width: Int, height: Int, listener: TYShakeViewListener?): View? = null
            override fun getAdMediaView() = media
            override fun getAdType() = "1"
            override fun getVideoDuration() = 15.0
        }
        val events = mutableListOf<String>()
        val data = DataInfo().apply { title = "Summer sale" }
        val view = ThirdPartyHalfScreenATView(activity, AdConfig(), data, "placement", 3, 0, baseAd, null)
        view.listener = object : AdEventManager.EventListener {
            override fun onVideoEnd() {}
            override fun onDeeplinkCallback(isSuccess: Boolean) {}
            override fun onVideoStart() {}
            override fun onAdClick(info: AdEventInfo) { events += "click" }
            override fun onAdShow(info: AdEventInfo) { events += "show" }
            override fun onReward() {}
            override fun onAdClosed() {}
            override fun onShowFailed(errorInfo: ErrorInfo?) { events += "failed" }
        }
        activity.setContentView(view)
        view.init()
        shadowOf(Looper.getMainLooper()).idle()

        assertSame(view.adContentView, media.parent)
        val title = view.clickAreaView.titleView as TextView
        assertTrue(media.isShown && title.isShown)
        assertEquals("Summer sale", title.text.toString())
        view.clickAreaView.ctaButton.performClick()
        assertEquals(listOf("show", "click"), events)
    }
}
