package com.dralavo.davinci.editor

import com.dralavo.davinci.waitFor
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.davinci.DavinciEditorActivity
import com.dralavo.davinci.DavinciLauncher
import com.dralavo.davinci.DavinciOption
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.adapter.DragLayerAdapter
import com.dralavo.davinci.editor.adjust.AdjustFragment
import com.dralavo.davinci.editor.adjust.layers.TextLayer
import com.dralavo.davinci.editor.player.VideoPlayerFragment
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.pojo.track.ResActionWrapper
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.util.DeBitmapLoader
import com.dralavo.davinci.widget.DeColorPickerView
import com.dralavo.davinci.widget.dragdropswiperecyclerview.DragDropSwipeRecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fenlatra.net.ServerHost
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.yy.skymedia.SkyEditPlayerView
import dragdrop.ItemDragListener
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import java.nio.file.Files
import javax.imageio.ImageIO
import localserver.LocalServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.util.RuntimeInfo

/** The editor's tools as a user taps them: sticker and text panels, layer list, undo/redo, back, preview. */
@RunWith(RobolectricTestRunner::class)
// Its own sandbox and one server for the class: the API creator keeps the server of its first use.
@Config(application = android.app.Application::class, instrumentedPackages = ["com.dralavo.davinci.editor.StickerListFragment"])
class EditorToolsTest {
    companion object {
        private val server = LocalServer(0, Files.createTempDirectory("server").toFile())

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var editor: DavinciEditorActivity

    private fun all(fm: androidx.fragment.app.FragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    private inline fun <reified T : Fragment> find(): T? = all(editor.supportFragmentManager).filterIsInstance<T>().firstOrNull()

    private val canvas get() = find<AdjustFragment>()!!
    private val tracks get() = TimelineSession.timeline!!.tracks

    /** Taps the row at [position] of a panel's list once it has loaded. */
    private fun tap(list: RecyclerView, position: Int) {
        waitFor { (list.adapter?.itemCount ?: 0) > position }
        list.measure(0, 0); list.layout(0, 0, 2000, 200)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private inline fun <reified T : Fragment> panelList(): RecyclerView {
        waitFor { find<T>()?.view != null }
        return find<T>()!!.requireView().findViewById(R.id.recyclerView)
    }

    /** Taps the [n]th sticker that is free (the row before them picks a photo of one's own). */
    private fun addSticker(n: Int) {
        val before = tracks.size
        editor.findViewById<View>(R.id.tabSticker).performClick()
        val list = panelList<StickerListFragment>()
        waitFor { (list.adapter as BaseQuickAdapter<*, *>).data.size > 2 }
        val stickers = (list.adapter as BaseQuickAdapter<*, *>).data.map { it as MaterialItem }
        tap(list, stickers.indices.filter { stickers[it].multiItemType == 1 && !stickers[it].hadLock() }[n])
        waitFor { tracks.size > before && canvas.effectMap.size == tracks.size }
    }

    @Before
    fun openEditor() {
        RuntimeInfo.appContext(app)
        RuntimeContext.init(app)
        DeBitmapLoader.init(app, app.cacheDir)
        System.setProperty(ServerHost.PROPERTY, server.base)
        val photo = File(app.cacheDir, "photo.png")
        ImageIO.write(BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", photo)
        EditorServices.init(DavinciOption().apply { intent = Intent(app, Activity::class.java) })
        val reply = Gson().fromJson(URL("${server.base}/picCut/material/getMaterialConfById?id=101").readText(), JsonObject::class.java)
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        DavinciLauncher.launchWithPath(home, Gson().fromJson(reply["data"], MaterialItem::class.java), photo.path)
        editor = Robolectric.buildActivity(DavinciEditorActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        waitFor { canvas.effectMap.isNotEmpty() }
    }

    @After
    fun tearDown() {
        System.clearProperty(ServerHost.PROPERTY)
    }

    @Test
    fun aTappedStickerIsAddedAndUndoAndRedoTakeItAwayAndBack() {
        addSticker(0)
        assertEquals(2, tracks.size)
        assertEquals(2, canvas.effectMap.size)
        val undo = editor.findViewById<View>(R.id.undoBtn)
        val redo = editor.findViewById<View>(R.id.redoBtn)
        assertEquals(listOf(true, false), listOf(undo.isSelected, redo.isSelected))
        undo.performClick()
        waitFor { tracks.size == 1 && canvas.effectMap.size == 1 }
        assertEquals(listOf(1, 1), listOf(tracks.size, canvas.effectMap.size))
        assertEquals(true, redo.isSelected)
        redo.performClick()
        waitFor { tracks.size == 2 && canvas.effectMap.size == 2 }
        assertEquals(listOf(2, 2), listOf(tracks.size, canvas.effectMap.size))
    }

    @Test
    fun theTextTabAddsATextLayerInTheFirstFontThatAPickedColourRecolours() {
        editor.findViewById<View>(R.id.tabText).performClick()
        waitFor { canvas.effectWrappers.any { it.layerIndex == 2 } }
        val text = canvas.effectWrappers.first { it.layerIndex == 2 }
        assertEquals("Text", text.textInfo!!.content)
        assertEquals(2, tracks.size)
        val colours = find<TextColorFragment>()!!.requireView().findViewById<DeColorPickerView>(R.id.textColorPickerView)
        tap(colours, 2)
        waitFor { text.textInfo!!.fontColor == DeColorPickerView.TEXT_COLOR_ARR[2] }
        assertEquals(DeColorPickerView.TEXT_COLOR_ARR[2], text.textInfo!!.fontColor)
    }

    @Test
    fun droppingALayerRowMovesItsTrackInTheDrawOrderAndUndoRedoTakeTheMoveBackAndAgain() {
        addSticker(0)
        addSticker(1)
        assertEquals(3, tracks.size)
        val order = tracks.map { it.name }
        editor.findViewById<View>(R.id.ll_layer_icon).performClick()
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.ll_drag_layer).visibility)
        val list = editor.findViewById<DragDropSwipeRecyclerView>(R.id.drag_recycler_view)
        assertEquals(2, list.adapter!!.itemCount)
        // The first row dragged below the second: the list moves the row, then reports the drop.
        val rows = TimelineUpdateDispatcher.trackConfig!!.toActionWrappers()
        val adapter = list.adapter as DragLayerAdapter
        adapter.removeItem(0)
        adapter.addItem(rows[0])
        @Suppress("UNCHECKED_CAST")
        (list.dragListener as ItemDragListener<ResActionWrapper>).onItemDropped(0, 1, rows[0])
        shadowOf(Looper.getMainLooper()).idle()
        // The first sticker is now drawn over the second.
        assertEquals(listOf(order[0], order[2], order[1]), tracks.map { it.name })
        assertEquals(tracks.map { it.name }, TimelineUpdateDispatcher.trackConfig!!.tracks.map { it.skyTrackName })
        editor.findViewById<View>(R.id.undoBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(order, tracks.map { it.name })
        assertEquals(order, TimelineUpdateDispatcher.trackConfig!!.tracks.map { it.skyTrackName })
        editor.findViewById<View>(R.id.redoBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(order[0], order[2], order[1]), TimelineUpdateDispatcher.trackConfig!!.tracks.map { it.skyTrackName })
        assertEquals(tracks.map { it.name }, TimelineUpdateDispatcher.trackConfig!!.tracks.map { it.skyTrackName })
    }

    @Test
    fun aTextLayersEditButtonOpensTheTextInputWithItsTextAndTheTypedTextReplacesIt() {
        editor.findViewById<View>(R.id.tabText).performClick()
        waitFor { canvas.effectWrappers.any { it.layerIndex == 2 } }
        val text = canvas.effectWrappers.first { it.layerIndex == 2 }
        val layer = canvas.effectMap[text] as TextLayer
        // The edit button sits on the bottom-left corner of the selected text.
        val corner = layer.centerX - layer.contentWidth * layer.scale / 2 to layer.centerY + layer.contentHeight * layer.scale / 2
        val view = canvas.requireView().findViewById<View>(R.id.adjustView)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, corner.first, corner.second, 0))
        }
        waitFor { shadowOf(editor).peekNextStartedActivityForResult() != null }
        val started = shadowOf(editor).nextStartedActivityForResult
        val input = Robolectric.buildActivity(DeTextInputActivity::class.java, started.intent).setup().get()
        assertEquals("Text", input.findViewById<EditText>(R.id.valueEt).text.toString())
        input.findViewById<EditText>(R.id.valueEt).setText("Hello")
        input.findViewById<View>(R.id.okBtn).performClick()
        shadowOf(editor).receiveResult(started.intent, shadowOf(input).resultCode, shadowOf(input).resultIntent)
        // modifyText hands the new text to the engine's effect.
        fun engineText() = (TimelineSession.timeline!!.findEffectByName(text.systemFontDir!!)!!.params["ofParam"] as Map<*, *>)[text.textKey()]
        waitFor { engineText() == "Hello" }
        assertEquals("Hello", engineText())
    }

    @Test
    fun backClosesTheEditor() {
        editor.findViewById<View>(R.id.backBtn).performClick()
        assertTrue(editor.isFinishing)
    }

    @Test
    fun thePreviewPlaysAndPauses() {
        val player = find<VideoPlayerFragment>()!!
        val view = player.requireView().findViewById<SkyEditPlayerView>(R.id.skyEditPlayerView)
        view.play()
        waitFor { player.playingState.value == true }
        assertEquals(true, view.isPlaying)
        view.pause()
        waitFor { player.playingState.value == false }
        assertEquals(false, view.isPlaying)
    }
}
