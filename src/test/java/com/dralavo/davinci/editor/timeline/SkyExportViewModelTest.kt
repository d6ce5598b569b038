package com.dralavo.davinci.editor.timeline

import android.graphics.BitmapFactory
import android.os.Looper
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.davinci.DavinciOption
import com.dralavo.davinci.editor.EditorServices
import com.dralavo.davinci.editor.cmd.TrackInitCmd
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.util.TemplateTrackParser
import com.dralavo.davinci.util.DeBitmapLoader
import com.google.gson.Gson
import com.google.gson.JsonObject
import command.CommandManager
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import java.nio.file.Files
import javax.imageio.ImageIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SkyExportViewModelTest {

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun templateFromTheServerWithThePhotoIsExportedWithAWatermark() {
        val app = RuntimeEnvironment.getApplication()
        RuntimeInfo.appContext(app)
        RuntimeContext.init(app)
        DeBitmapLoader.init(app, app.cacheDir)
        LocalServer(0, Files.createTempDirectory("server").toFile()).use { server ->
            val reply = Gson().fromJson(URL("${server.base}/picCut/material/getMaterialConfById?id=101").readText(), JsonObject::class.java)
            val item = Gson().fromJson(reply["data"], MaterialItem::class.java)
            val parser = TemplateTrackParser().apply { setRootDir(File(app.filesDir, "template").path) }
            val parsing = GlobalScope.async(Dispatchers.IO) { parser.parseFromMaterial(item) }
            waitFor { parsing.isCompleted }
            val config = parsing.getCompleted()!!
            val main = config.findFirstMainTrack()!!
            assertTrue(File(main.buildBgPath()!!).isFile && File(main.buildEffectPath()).isFile)

            val photo = BufferedImage(544, 960, BufferedImage.TYPE_INT_RGB).apply { setRGB(10, 10, 0xFF0000) }
            ImageIO.write(photo, "png", File(main.buildResPath()))
            val mark = File(app.cacheDir, "mark.png")
            ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, 0x00FF00) }, "png", mark)
            EditorServices.init(DavinciOption().apply { inputPath = mark.toURI().toString() })
            TimelineSession.createTimeline()
            CommandManager.execute(TrackInitCmd(config))
            assertEquals(1, TimelineSession.timeline!!.tracks.size)

            var result: Triple<Boolean, String?, String?>? = null
            SkyExportViewModel(app).exportVideo(TimelineSession.timeline!!) { ok, frame, marked -> result = Triple(ok, frame, marked) }
            waitFor { result != null }
            val (ok, frame, marked) = result!!
            assertTrue(ok)
            assertTrue(marked!!.endsWith("WaterMask.jpg"))
            assertFalse(File(frame!!).readBytes().contentEquals(File(marked).readBytes()))
            assertEquals(BitmapFactory.decodeFile(frame).width, BitmapFactory.decodeFile(marked).width)
        }
    }
}
