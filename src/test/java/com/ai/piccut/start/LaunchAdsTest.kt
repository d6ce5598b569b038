package com.ai.piccut.start

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import app.nativeload.NativeLibLoader
import app.stats.StatsDispatcher
import app.stats.StatsListener
import com.ai.piccut.PicCutApplication
import com.ai.piccut.ProvidersFirstRunner
import com.ai.piccut.main.activity.MainActivity
import com.ai.piccut.WithLocalServer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** The launch's ads on a device that has the native library (so the install check passes) and a German SIM. */
@RunWith(ProvidersFirstRunner::class)
// Its own sandbox: the process lifecycle would count the activities that other classes leave started.
@Config(instrumentedPackages = ["com.ai.piccut.start"])
class LaunchAdsTest : WithLocalServer() {
    private val events = mutableListOf<String>()

    @Test
    fun afterConsentTheOpenAdShowsAtLaunchAndOnReturnToTheForeground() {
        NativeLibLoader.checked = true
        NativeLibLoader.loaded = true
        val app = RuntimeEnvironment.getApplication() as PicCutApplication
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("de")
        StatsDispatcher.getInstance().registerListener(StatsListener::class.java, object : StatsListener {
            override fun onEvent(eventId: String) {}
            override fun onEventWithLabel(eventId: String, label: String) { events += "$eventId $label" }
            override fun onEventWithMap(eventId: String, label: String, params: HashMap<String, String>) { events += "$eventId ${params["key4"]}" }
            override fun onPause(context: Context) {}
            override fun onResume(context: Context) {}
        })
        val start = Robolectric.buildActivity(StartActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertTrue(events.toString(), events.containsAll(listOf("OpenAdShow Cold", "AdShow APP_OPEN_AD_ID")))
        val next = shadowOf(start.get()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        // Home opens, the user leaves the app and comes back
        val home = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        start.pause().stop().destroy()
        home.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(app.appIsBackGround)
        home.start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(app.appIsBackGround)
        assertTrue(events.contains("OpenAdShow Hot_APP_OPEN_AD_ID"))
        val ad = ArrayList<View>().also { home.get().window.decorView.findViewsWithText(it, "App-open ad", View.FIND_VIEWS_WITH_TEXT) }
        assertEquals(1, ad.size)
    }
}
