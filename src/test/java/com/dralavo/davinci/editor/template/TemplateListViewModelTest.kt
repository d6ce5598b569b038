package com.dralavo.davinci.editor.template

import android.os.Looper
import com.dralavo.davinci.editor.pojo.MaterialList
import com.fenlatra.net.Rsp
import com.dralavo.commonutil.system.RuntimeContext
import localserver.LocalServer
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TemplateListViewModelTest {

    @Test
    fun templatePanelLoadsAPageOfACategoryFromTheServer() {
        LocalServer(0, Files.createTempDirectory("server").toFile()).use { server ->
            System.setProperty("piccut.server", server.base)
            RuntimeContext.init(RuntimeEnvironment.getApplication())
            RuntimeInfo.appContext(RuntimeEnvironment.getApplication())
            val model = TemplateListViewModel(RuntimeEnvironment.getApplication())
            var page: Rsp<MaterialList>? = null
            model.materialLiveData.observeForever { page = it }

            model.loadTemplateList("Template", 2, 4, "portrait")
            val end = System.currentTimeMillis() + 10000
            while (page == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }

            val data = page!!.data!!
            assertEquals(3, data.totalPageCount)
            assertEquals(listOf(105, 106, 107, 108), data.list!!.map { it.id })
            val item = data.list!!.first()
            assertEquals("/input.png", item.extra!!.inputBeans!!.single().filePath)
            assertEquals(544, item.extra!!.videoSize!!.width)
            assertFalse(item.hadLock())
        }
    }
}
