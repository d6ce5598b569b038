package com.dralavo.davinci

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.dralavo.davinci.editor.EditActViewModel
import com.dralavo.davinci.editor.EditFragment
import com.dralavo.davinci.editor.pojo.MaterialItem
import com.dralavo.davinci.editor.segment.SegmentFragment
import com.fenlatra.net.ServerHost
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the API creator keeps the server of its first use, which this test closes.
@Config(application = android.app.Application::class, instrumentedPackages = ["com.dralavo.davinci.DavinciLauncher"])
class DavinciLauncherTest {

    @Test
    fun photoAndTemplateOpenTheEditorAndAPhotoAloneOpensTheCutOut() {
        withEditorServer { app, server ->
            val reply = Gson().fromJson(URL("${server.base}/picCut/material/getMaterialConfById?id=101").readText(), JsonObject::class.java)
            val item = Gson().fromJson(reply["data"], MaterialItem::class.java)
            val photo = File(app.cacheDir, "photo.png")
            ImageIO.write(BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", photo)
            val home = Robolectric.buildActivity(Activity::class.java).setup().get()

            DavinciLauncher.launchWithPath(home, item, photo.path)
            val editor = Robolectric.buildActivity(DavinciEditorActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(editor.supportFragmentManager.findFragmentById(R.id.editorContainer) is EditFragment)
            val model = ViewModelProvider(editor)[EditActViewModel::class.java]
            assertEquals(photo.path, model.currImgPath)
            assertEquals(item.id, model.currMaterial?.id)

            DavinciLauncher.launchEditorWithImage(home, photo.path)
            val started = shadowOf(home).nextStartedActivityForResult
            assertEquals(8376, started.requestCode)
            val cutOut = Robolectric.buildActivity(DavinciEditorActivity::class.java, started.intent).setup().get()
            assertTrue(cutOut.supportFragmentManager.findFragmentById(R.id.editorContainer) is SegmentFragment)
            System.clearProperty(ServerHost.PROPERTY)
        }
    }
}
