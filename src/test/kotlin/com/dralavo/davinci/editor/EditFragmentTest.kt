package com.dralavo.davinci.editor

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.davinci.DavinciEditorActivity
import com.dralavo.davinci.DavinciLauncher
import com.dralavo.davinci.DavinciOption
import com.dralavo.davinci.DavinciResult
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.adjust.AdjustFragment
import com.dralavo.davinci.editor.adjust.layers.StickerLayer
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.util.StickerConfigParser
import com.dralavo.davinci.util.DeBitmapLoader
import com.fenlatra.net.ServerHost
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import java.nio.file.Files
import javax.imageio.ImageIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlin.math.abs
import localserver.LocalServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the API creator keeps the server of its first use, so one server serves the class.
@Config(application = android.app.Application::class, instrumentedPackages = ["com.dralavo.davinci.editor.EditFragment"])
class EditFragmentTest {
    companion object {
        private lateinit var server: LocalServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = LocalServer(0, Files.createTempDirectory("server").toFile())
        }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.close()
    }

    private val app = RuntimeEnvironment.getApplication()
    private val photo = File(app.cacheDir, "photo.png")

    @Before
    fun setUp() {
        RuntimeInfo.appContext(app)
        RuntimeContext.init(app)
        DeBitmapLoader.init(app, app.cacheDir)
        System.setProperty(ServerHost.PROPERTY, server.base)
        // Green, a red disc in the middle.
        ImageIO.write(BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().run { color = Color.GREEN; fillRect(0, 0, 60, 80); color = Color.RED; fillOval(20, 30, 20, 20) }
        }, "png", photo)
        // As the home screen configures it: the result screen and the watermark image.
        EditorServices.init(DavinciOption().apply {
            intent = Intent(app, Activity::class.java)
            inputPath = "android.resource://${app.packageName}/2131689475"
        })
    }

    @After
    fun tearDown() {
        System.clearProperty(ServerHost.PROPERTY)
    }

    private fun <T> waitFor(get: () -> T?): T? {
        val end = System.currentTimeMillis() + 20000
        var value = get()
        while (value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            value = get()
        }
        return value
    }

    private fun material(id: Int): MaterialItem {
        val reply = Gson().fromJson(URL("${server.base}/picCut/material/getMaterialConfById?id=$id").readText(), JsonObject::class.java)
        return Gson().fromJson(reply["data"], MaterialItem::class.java)
    }

    private fun canvas(editor: DavinciEditorActivity) = editor.supportFragmentManager.findFragmentById(R.id.editorContainer)!!
        .childFragmentManager.findFragmentById(R.id.adjust_fragment) as AdjustFragment

    /** Home grid: template [id] with a picked photo; waits until the canvas shows the photo's layer. */
    private fun openEditor(id: Int = 101): DavinciEditorActivity {
        val home = Robolectric.buildActivity(Activity::class.java).setup().get()
        DavinciLauncher.launchWithPath(home, material(id), photo.path)
        val editor = Robolectric.buildActivity(DavinciEditorActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val canvas = canvas(editor)
        waitFor { canvas.effectMap.keys.firstOrNull() }
        assertEquals(1, TimelineSession.timeline!!.tracks.size)
        assertEquals(1, canvas.effectMap.size)
        return editor
    }

    @Test
    fun saveHandsTheExportedImagesToTheResultScreen() {
        val editor = openEditor()
        val item = material(136)
        val sticker = StickerConfigParser().run {
            setRootDir(File(app.filesDir, "sticker").path)
            GlobalScope.async(Dispatchers.IO) { parseFromMaterial(item) }
        }.let { parsing -> waitFor { parsing.takeIf { it.isCompleted } }!!.getCompleted()!! }
        ViewModelProvider(editor)[EditActViewModel::class.java].addSticker(item, sticker, false)
        shadowOf(Looper.getMainLooper()).idle()
        val canvas = canvas(editor)
        val layer = canvas.effectMap[sticker.effectWrapper] as StickerLayer
        val view = canvas.requireView().findViewById<View>(R.id.adjustView)
        // The sticker (as tall as it is wide on the canvas) dragged down by its height, clear of the photo.
        val (x, y) = layer.centerX to layer.centerY
        for ((action, dy) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to layer.contentHeight, MotionEvent.ACTION_UP to layer.contentHeight)) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y + dy, 0))
        }
        editor.findViewById<View>(R.id.makeBtn).performClick()
        val result = waitFor { shadowOf(editor).nextStartedActivity }!!
        val output = result.getSerializableExtra("extra_output_result") as DavinciResult
        assertEquals(photo.path, output.srcPath)
        assertTrue(output.resultPath.endsWith("WaterMask.jpg"))
        assertFalse(File(output.resultPath).readBytes().contentEquals(File(output.noWatermarkPath).readBytes()))
        assertEquals(101, result.getIntArrayExtra("extra_select_ids")!![0])
        // The saved picture: the photo where the template puts it (its red disc at the centre, green above),
        // the sticker's colour where it was dragged, the template's background elsewhere.
        val picture = ImageIO.read(File(output.noWatermarkPath))
        val (portrait, stuck) = canvas.effectWrappers.map { it.startKeyframe!! }
        val palette = listOf(0xFF0000, 0x00FF00, 0xFF8A65, 0xE57373)
        fun named(rgb: Int) = palette.minBy { c -> (0..16 step 8).sumOf { abs((c shr it and 255) - (rgb shr it and 255)) } }
        val points = listOf(portrait.translateX to portrait.translateY, portrait.translateX to portrait.translateY - 30, stuck.translateX to stuck.translateY, 20f to 20f)
        assertEquals(palette, points.map { (px, py) -> named(picture.getRGB(px.toInt(), py.toInt())) })
    }

    @Test
    fun aLockedTemplatePickedOnHomeIsNotSavedWithoutTheRewardAd() {
        // Template 110 is the local server's locked one; this test's app has no ad service, so no reward comes.
        val editor = openEditor(110)
        editor.findViewById<View>(R.id.makeBtn).performClick()
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.cl_watch_ad).visibility)
        editor.findViewById<View>(R.id.iv_watch_video_ad).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(editor).nextStartedActivity)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.cl_watch_ad).visibility)
    }

    @Test
    fun backgroundTabShowsTheBackgroundPanel() {
        val editor = openEditor()
        editor.findViewById<View>(R.id.tabBg).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val panels = editor.supportFragmentManager.findFragmentById(R.id.editorContainer)!!
            .childFragmentManager.findFragmentById(R.id.panel_fragment)!!.childFragmentManager
        assertFalse(panels.findFragmentByTag("BgMainFragment")!!.isHidden)
        assertTrue(panels.findFragmentByTag("TemplateMainFragment")!!.isHidden)
    }
}
