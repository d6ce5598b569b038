package com.ai.piccut.setting

import android.app.Application
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.cache.DbCache
import app.push.delegate.ConfigDelegate
import com.ai.piccut.R
import com.alvivel.push.PushSdkConfig
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.PreferenceUtil
import com.dralavo.commonutil.util.TestAddressPrefs
import com.fenlatra.util.DeviceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DebugActivityTest {

    private val context = RuntimeContext.getContext()
    private val preferences = PreferenceUtil.preferences

    @Before
    fun setUp() {
        RuntimeContext.init(RuntimeEnvironment.getApplication())
        PreferenceUtil.init(RuntimeEnvironment.getApplication())
        // What PicCutApplication.initPush sets up before any screen: the push config (read for the token).
        DbCache.instance = null
        RuntimeInfo.sAppContext = RuntimeEnvironment.getApplication()
        ConfigDelegate.setDelegate(PushSdkConfig())
    }

    @After
    fun tearDown() {
        DeviceInfo.setDebugCountry("")
        RuntimeContext.init(context)
        PreferenceUtil.preferences = preferences
    }

    @Test
    fun showsBuildVersionAndDeviceId() {
        val activity = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        assertEquals("构建时间:local build-main", activity.findViewById<TextView>(R.id.buildTv).text.toString())
        assertEquals("PicCut Version:1.0.0-1", activity.findViewById<TextView>(R.id.versionTv).text.toString())
        assertEquals(DeviceInfo.getWellatoId(), activity.findViewById<TextView>(R.id.deviceEt).text.toString())
        activity.findViewById<TextView>(R.id.tvBack).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun switchesAndCountryAreSaved() {
        val activity = Robolectric.buildActivity(DebugActivity::class.java).setup().get()
        val testAddress = TestAddressPrefs.isTestAddress()

        activity.findViewById<android.view.View>(R.id.mAdSwitcherLayout).performClick()
        activity.findViewById<android.view.View>(R.id.mTestSwitcherLayout).performClick()
        activity.findViewById<SwitchCompat>(R.id.sc_open_ad).performClick()
        activity.findViewById<SwitchCompat>(R.id.sc_ad_config).performClick()
        activity.findViewById<TextView>(R.id.countryEt).text = "in"

        assertTrue(PreferenceUtil.getBooleanByRes(R.string.pref_key_show_ad, false))
        assertEquals("开启广告（仅 Debug包有效）", activity.findViewById<TextView>(R.id.mAdSwitcherTv).text.toString())
        assertNotEquals(testAddress, TestAddressPrefs.isTestAddress())
        assertTrue(PreferenceUtil.getBoolean("is_open_ad_in_test_group", false))
        assertTrue(PreferenceUtil.getBoolean("key_is_ignore_ad_config", false))
        assertEquals("in", DeviceInfo.getDebugCountry())
    }
}
