package com.ai.piccut.util

import android.app.Application
import android.content.Context
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import app.stats.StatsDispatcher
import app.stats.StatsListener
import com.android.installreferrer.api.ReferrerDetails
import com.dralavo.commonutil.util.PreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InstallReferenceHelperTest {

    @Test
    fun referrerIsReportedOnceAndMarkedHandled() {
        val app = RuntimeEnvironment.getApplication()
        PreferenceUtil.init(app)
        val events = mutableListOf<Pair<String, HashMap<String, String>>>()
        StatsDispatcher.getInstance().putListener("test", object : StatsListener {
            override fun onEvent(eventId: String) {}
            override fun onEventWithLabel(eventId: String, label: String) {}
            override fun onEventWithMap(eventId: String, label: String, params: HashMap<String, String>) {
                events += eventId to params
            }
            override fun onPause(context: Context) {}
            override fun onResume(context: Context) {}
        })

        val details = ReferrerDetails(Bundle().apply {
            putString("install_referrer", "utm_source=x")
            putString("install_version", "1.0.0")
            putLong("install_begin_timestamp_seconds", 42)
        })
        InstallReferenceHelper(app).handleReferrerDetails(details)

        assertEquals(listOf("key_install__referrer"), events.map { it.first })
        assertEquals("utm_source=x", events[0].second["c_install_referrer"])
        assertEquals("42", events[0].second["c_ref_begin_timestamp"])
        assertTrue(PreferenceUtil.getBoolean("key_is_already_handle_referrer", false))
        StatsDispatcher.getInstance().listeners.remove("test")
        PreferenceUtil.preferences = null
    }
}
