package com.dralavo.davinci.editor.adjust

import android.app.Activity
import android.graphics.RectF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageButton
import androidx.lifecycle.ViewModelProvider
import com.dralavo.davinci.DavinciEditorActivity
import com.dralavo.davinci.DavinciLauncher
import com.dralavo.davinci.R
import com.dralavo.davinci.withEditorServer
import com.dralavo.davinci.editor.EditActViewModel
import com.dralavo.davinci.editor.EditFragment
import com.dralavo.davinci.editor.adjust.layers.StickerLayer
import com.dralavo.davinci.editor.adjust.widget.AdjustView
import com.dralavo.davinci.editor.pojo.EffectWrapper
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.util.StickerConfigParser
import com.fenlatra.net.ServerHost
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The editor's canvas: a sticker added the way the sticker panel adds it, then pinched and dragged
 * with the fingers and changed with its buttons on the AdjustView, with the undo button.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdjustLayersTest {

    private lateinit var view: AdjustView

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(20)
        }
        idle()
    }

    private fun touch(action: Int, vararg points: Pair<Float, Float>) {
        val props = Array(points.size) { i -> MotionEvent.PointerProperties().apply { id = i; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(points.size) { i -> MotionEvent.PointerCoords().apply { x = points[i].first; y = points[i].second; pressure = 1f; size = 1f } }
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, points.size, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        idle()
    }

    private fun tap(point: Pair<Float, Float>) {
        touch(MotionEvent.ACTION_DOWN, point)
        touch(MotionEvent.ACTION_UP, point)
    }

    @Test
    fun aStickerIsPinchedAndDraggedThenFlippedCopiedAndDeletedWithUndo() {
        withEditorServer { app, server ->
            fun item(id: Int): MaterialItem {
                val reply = Gson().fromJson(URL("${server.base}/picCut/material/getMaterialConfById?id=$id").readText(), JsonObject::class.java)
                return Gson().fromJson(reply["data"], MaterialItem::class.java)
            }
            val photo = File(app.cacheDir, "photo.png")
            ImageIO.write(BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", photo)
            val home = Robolectric.buildActivity(Activity::class.java).setup().get()
            DavinciLauncher.launchWithPath(home, item(101), photo.path)
            val editor = Robolectric.buildActivity(DavinciEditorActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
            val edit = editor.supportFragmentManager.findFragmentById(R.id.editorContainer) as EditFragment
            val adjust = edit.childFragmentManager.findFragmentById(R.id.adjust_fragment) as AdjustFragment
            view = adjust.requireView().findViewById(R.id.adjustView)
            // The template's photo comes first, as the portrait layer.
            waitFor { adjust.effectWrappers.any { it.layerIndex == 3 } }

            val stickerItem = item(136)
            val parser = StickerConfigParser().apply { setRootDir(File(app.filesDir, "sticker").path) }
            val parsing = GlobalScope.async(Dispatchers.IO) { parser.parseFromMaterial(stickerItem) }
            waitFor { parsing.isCompleted }
            val sticker = parsing.getCompleted()!!
            ViewModelProvider(editor)[EditActViewModel::class.java].addSticker(stickerItem, sticker, false)
            idle()
            val wrapper = sticker.effectWrapper!!
            val layer = adjust.effectMap[wrapper] as StickerLayer
            fun engineParams(w: EffectWrapper) = TimelineSession.timeline!!.findEffectByName(w.systemFontDir!!)!!.params["ofParam"] as Map<*, *>
            val undo = editor.findViewById<ImageButton>(R.id.undoBtn)

            // Two fingers spread to twice their span, then one drags on.
            val (x, y) = layer.centerX to layer.centerY
            val startX = wrapper.startKeyframe!!.translateX
            touch(MotionEvent.ACTION_DOWN, x - 10 to y)
            touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 10 to y, x + 10 to y)
            touch(MotionEvent.ACTION_MOVE, x - 14 to y, x + 26 to y)
            touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 14 to y, x + 26 to y)
            touch(MotionEvent.ACTION_MOVE, x - 14 to y + 20)
            touch(MotionEvent.ACTION_UP, x - 14 to y + 20)
            assertEquals(2f, layer.scale, 0.01f)
            assertEquals(x + 6, layer.centerX, 0.01f)
            assertEquals(y + 20, layer.centerY, 0.01f)
            val moved = sticker.effectWrapper!!
            assertEquals(2.0, engineParams(moved)[moved.scaleKey()] as Double, 0.01)
            assertNotEquals(startX, moved.startKeyframe!!.translateX, 0.5f)

            undo.performClick()
            idle()
            assertEquals(1f, layer.scale, 0.01f)
            assertEquals(x, layer.centerX, 0.01f)
            assertEquals(y, layer.centerY, 0.01f)
            assertEquals(1.0, engineParams(sticker.effectWrapper!!)[moved.scaleKey()] as Double, 0.01)
            assertEquals(startX, sticker.effectWrapper!!.startKeyframe!!.translateX, 0.01f)

            // The buttons sit on the corners of the selected sticker.
            val rect = RectF(x - layer.contentWidth / 2, y - layer.contentHeight / 2, x + layer.contentWidth / 2, y + layer.contentHeight / 2)
            // Bottom left flips it.
            tap(rect.left to rect.bottom)
            assertEquals(1, sticker.effectWrapper!!.startKeyframe!!.flip)
            assertEquals(true, engineParams(sticker.effectWrapper!!)[wrapper.flipKey()])

            // Top right copies it into a second sticker track and layer.
            val name = sticker.skyTrackName!!
            val config = TimelineUpdateDispatcher.trackConfig!!
            tap(rect.right to rect.top)
            assertEquals(2, config.getPrimaryTracks()!!.size)
            assertEquals(3, adjust.effectWrappers.size)

            // Top left of the first sticker deletes it; undo brings it back.
            adjust.selectEffectByTrack(name)
            tap(rect.left to rect.top)
            assertNull(TimelineSession.timeline!!.findTrackByName(name))
            assertNull(adjust.effectMap.keys.firstOrNull { it.text == name })
            undo.performClick()
            idle()
            assertNotNull(TimelineSession.timeline!!.findTrackByName(name))
            assertNotNull(adjust.effectMap.keys.firstOrNull { it.text == name })

            // The portrait shows no copy button: its top right corner (clear of the delete handle) copies nothing.
            val portrait = adjust.effectWrappers.first { it.layerIndex == 3 }
            val portraitLayer = adjust.effectMap[portrait] as StickerLayer
            adjust.selectEffectByTrack(portrait.text!!)
            val count = adjust.effectWrappers.size
            tap(portraitLayer.centerX + portraitLayer.contentWidth / 2 + portraitLayer.baseSize / 2 - 1 to portraitLayer.centerY - portraitLayer.contentHeight / 2)
            assertEquals(count, adjust.effectWrappers.size)
            System.clearProperty(ServerHost.PROPERTY)
        }
    }
}
