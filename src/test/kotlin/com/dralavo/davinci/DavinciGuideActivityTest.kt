package com.dralavo.davinci

import android.view.View
import android.widget.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DavinciGuideActivityTest {

    @Test
    fun guideVideoPlaysAndGotItCloses() {
        val guide = Robolectric.buildActivity(DavinciGuideActivity::class.java).setup().get()
        val video = shadowOf(guide.findViewById<VideoView>(R.id.videoView))
        assertEquals("android.resource://${guide.packageName}/${R.raw.de_guide}", video.videoURIString)
        assertTrue(guide.findViewById<VideoView>(R.id.videoView).isPlaying)
        guide.findViewById<View>(R.id.btnGotIt).performClick()
        assertTrue(guide.isFinishing)
    }
}
