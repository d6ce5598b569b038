package com.dralavo.vod

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.dralavo.vod.performer.VodPlayerPerformer
import com.dralavo.vod.ui.StandardVodView
import com.yy.transvod.player.PlayerOptions
import com.yy.transvod.player.VodPlayer
import listener.ViewAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.DataOutputStream
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VodViewAndPerformerTest {
    @get:Rule
    val dir = TemporaryFolder()

    @Test
    fun coverShowsAndPlayTapRaisesThePlayAction() {
        val view = StandardVodView(RuntimeEnvironment.getApplication())
        val cover = ImageView(view.context)
        view.addCoverView(cover)
        assertSame(view.coverContainerView, cover.parent)
        var played: View? = null
        view.viewAction = object : ViewAction {
            override fun onPlayClick(v: View?) { played = v }
            override fun onErrorClick(v: View?) = Unit
            override fun onSurfaceClick(v: View?) = Unit
        }
        view.startView!!.performClick()
        assertSame(view.startView, played)
    }

    /** An MP4 header: 10 s long (mvhd, timescale 1000). */
    private fun mp4(): String {
        val file = dir.newFile("clip.mp4")
        DataOutputStream(FileOutputStream(file)).use { out ->
            out.writeInt(8 + 108); out.writeBytes("moov")
            out.writeInt(108); out.writeBytes("mvhd")
            out.writeInt(0); out.writeInt(0); out.writeInt(0); out.writeInt(1000); out.writeInt(10000)
            out.write(ByteArray(80))
        }
        return file.path
    }

    @Test
    fun performerPlaysFromTheGivenSecond() {
        val performer = VodPlayerPerformer()
        performer.player = VodPlayer(RuntimeEnvironment.getApplication(), PlayerOptions())
        performer.play(mp4(), 3)
        for (i in 0 until 40) {
            if (performer.player.currentPosition >= 3000) break
            Thread.sleep(50)
        }
        assertEquals(10000, performer.player.duration)
        assertTrue(performer.player.currentPosition >= 3000)
        performer.player.release()
    }

    @Test
    fun spinnerIsHiddenOnceTheVideoPlays() {
        val view = StandardVodView(RuntimeEnvironment.getApplication())
        val performer = VodPlayerPerformer()
        performer.player = VodPlayer(RuntimeEnvironment.getApplication(), PlayerOptions())
        performer.callback = view
        performer.play(mp4(), 0)
        for (i in 0 until 40) {
            if (performer.isPlaying) break
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(performer.isPlaying)
        assertNotEquals(View.VISIBLE, view.pbLoadingView!!.visibility)
        performer.player.release()
    }
}
