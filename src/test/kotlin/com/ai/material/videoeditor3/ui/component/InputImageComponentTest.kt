package com.ai.material.videoeditor3.ui.component

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.ai.material.videoeditor3.ui.collector.ModificationCollector
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class InputImageComponentTest {

    @Test
    fun importedPhotoIsWrittenIntoTheTemplate() {
        val app = RuntimeEnvironment.getApplication()
        val template = File(app.filesDir, "template").apply { mkdirs() }
        val photo = File(app.cacheDir, "photo.png").apply {
            outputStream().use { Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val ready = CountDownLatch(1)
        val component = InputImageComponent(app, null)
        component.setScope(CoroutineScope(Dispatchers.Unconfined))
        component.setInputHandler(InputImageHandler(app, template.path))
        component.setInputResourcePath(template.path)
        component.setOnHandleListener(object : DefaultListener() {
            override fun onReady(component: BaseInputComponent<*>, handler: BaseInputHandler<*>, collector: ModificationCollector) {
                ready.countDown()
            }
        })
        component.setInputBean(InputBean().apply { filePath = "input.png"; width = 30; height = 20 })

        component.importImage(photo.path)

        assertTrue(ready.await(5, TimeUnit.SECONDS))
        val written = BitmapFactory.decodeFile(File(template, "input.png").path)
        assertEquals(30, written.width)
        assertEquals(20, written.height)
    }
}
