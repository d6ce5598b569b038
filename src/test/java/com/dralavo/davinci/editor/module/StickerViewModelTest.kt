package com.dralavo.davinci.editor.module

import com.dralavo.commonutil.system.RuntimeContext
import com.fenlatra.net.ServerHost
import java.nio.file.Files
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the API creator keeps the base URL of its first use.
@Config(application = android.app.Application::class, instrumentedPackages = ["com.dralavo.davinci.editor.module"])
class StickerViewModelTest {
    @Test
    fun stickerCategoryLoadsItsItems() {
        val server = LocalServer(0, Files.createTempDirectory("catalogue").toFile())
        System.setProperty(ServerHost.PROPERTY, server.base)
        try {
            RuntimeContext.init(RuntimeEnvironment.getApplication())
            val vm = StickerViewModel(RuntimeEnvironment.getApplication())
            val status = vm.loadSticker("shapes", 1)
            for (i in 0 until 100) {
                ShadowLooper.idleMainLooper()
                if (status.value?.status == 0 && vm.getMaterialLiveData("shapes").value != null) break
                Thread.sleep(50)
            }
            assertEquals(0, status.value?.status)
            assertEquals(listOf("Sticker"), vm.getMaterialLiveData("shapes").value?.map { it.sourceType }?.distinct())
        } finally {
            System.clearProperty(ServerHost.PROPERTY)
            server.close()
        }
    }
}
