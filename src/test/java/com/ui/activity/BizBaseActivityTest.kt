package com.ui.activity

import android.app.Application
import android.content.Context
import android.os.Bundle
import app.stats.StatsDispatcher
import app.stats.StatsListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BizBaseActivityTest {
    class Screen : BizBaseActivity() {
        var initialized = false
        override val layoutId = 0
        override fun initViews(savedInstanceState: Bundle?) {
            initialized = true
        }
    }

    class Recorder : StatsListener {
        val calls = ArrayList<String>()
        override fun onEvent(eventId: String) {}
        override fun onEventWithLabel(eventId: String, label: String) {}
        override fun onEventWithMap(eventId: String, label: String, params: HashMap<String, String>) {}
        override fun onPause(context: Context) { calls.add("pause ${context.javaClass.simpleName}") }
        override fun onResume(context: Context) { calls.add("resume ${context.javaClass.simpleName}") }
    }

    @Test
    fun aSubclassInitsAndReportsItsResumeAndPauseToTheStats() {
        val recorder = Recorder()
        StatsDispatcher.getInstance().registerListener(Recorder::class.java, recorder)
        val controller = Robolectric.buildActivity(Screen::class.java).setup()
        assertTrue(controller.get().initialized)
        controller.pause()
        assertEquals(listOf("resume Screen", "pause Screen"), recorder.calls)
    }
}
