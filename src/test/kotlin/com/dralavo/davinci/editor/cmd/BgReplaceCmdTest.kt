package com.dralavo.davinci.editor.cmd

import android.app.Activity
import android.os.Looper
import android.widget.ImageButton
import androidx.lifecycle.ViewModelProvider
import com.dralavo.davinci.DavinciEditorActivity
import com.dralavo.davinci.DavinciLauncher
import com.dralavo.davinci.R
import com.dralavo.davinci.withEditorServer
import com.dralavo.davinci.editor.EditActViewModel
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.fenlatra.net.ServerHost
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BgReplaceCmdTest {

    @Test
    fun aPickedBackgroundFillsTheVideoAndUndoAndRedoSwapItWithTheTemplatesOwn() {
        withEditorServer { app, server ->
            val reply = Gson().fromJson(URL("${server.base}/picCut/material/getMaterialConfById?id=101").readText(), JsonObject::class.java)
            val photo = File(app.cacheDir, "photo.png")
            ImageIO.write(BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", photo)
            val home = Robolectric.buildActivity(Activity::class.java).setup().get()
            DavinciLauncher.launchWithPath(home, Gson().fromJson(reply["data"], MaterialItem::class.java), photo.path)
            val editor = Robolectric.buildActivity(DavinciEditorActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
            val end = System.currentTimeMillis() + 10000
            while (TimelineUpdateDispatcher.trackConfig?.findFirstMainTrack()?.skyClipName == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            val main = TimelineUpdateDispatcher.trackConfig!!.findFirstMainTrack()!!
            val target = File(TimelineSession.timeline!!.findClipByName(main.skyClipName!!)!!.resource!!.path)
            val original = target.readBytes()
            // A wide red picture: cropped around its centre to the video's size.
            val bg = File(app.cacheDir, "bg.png")
            val red = BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB).apply { createGraphics().apply { color = java.awt.Color.RED; fillRect(0, 0, 400, 100) } }
            ImageIO.write(red, "png", bg)

            ViewModelProvider(editor)[EditActViewModel::class.java].onBgItemSelected(null, bg, null)
            shadowOf(Looper.getMainLooper()).idle()
            val size = TimelineSession.getVideoSize()
            fun placed() = ImageIO.read(target).let { listOf(it.width, it.height, it.getRGB(it.width / 2, it.height / 2)) }
            assertEquals(listOf(size.width, size.height, 0xFFFF0000.toInt()), placed())

            editor.findViewById<ImageButton>(R.id.undoBtn).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertArrayEquals(original, target.readBytes())
            editor.findViewById<ImageButton>(R.id.redoBtn).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf(size.width, size.height, 0xFFFF0000.toInt()), placed())
            editor.findViewById<ImageButton>(R.id.undoBtn).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertArrayEquals(original, target.readBytes())
            System.clearProperty(ServerHost.PROPERTY)
        }
    }
}
