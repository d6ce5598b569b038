package com.dralavo.davinci.editor.viewmodel

import com.dralavo.commonutil.system.RuntimeContext
import com.fenlatra.net.ServerHost
import java.io.File
import java.nio.file.Files
import localserver.LocalServer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the API creator keeps the base URL of its first use.
@Config(application = android.app.Application::class, instrumentedPackages = ["com.dralavo.davinci.editor.viewmodel"])
class CommonViewModelTest {
    @Test
    fun reportReachesTheServerSigned() {
        val server = LocalServer(0, Files.createTempDirectory("report").toFile())
        System.setProperty(ServerHost.PROPERTY, server.base)
        RuntimeContext.init(RuntimeEnvironment.getApplication())
        try {
            CommonViewModel().report("makeMaterial", mapOf("id" to listOf(7), "act" to 1))
            val log = File(server.dir, "report/events.log")
            for (i in 0 until 100) if (!log.exists()) Thread.sleep(100)
            val line = log.readText()
            assertTrue(line, line.contains("\"event\":\"makeMaterial\"") && line.contains("\"id\":[7]"))
        } finally {
            System.clearProperty(ServerHost.PROPERTY)
            server.close()
        }
    }
}
