package com.yy.hiidostatis.api

import android.app.Activity
import android.app.Application
import com.fenlatra.net.ServerHost
import java.io.File
import java.nio.file.Files
import localserver.LocalServer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the SDK core starts once per class loader, on the Application of its first report.
@Config(application = Application::class, instrumentedPackages = ["com.yy.hiidostatis.api"])
class ActivityLifecycleListenerTest {
    @Test
    fun leavingTheLastActivityReportsItsPageAndTheVisit() {
        RuntimeInfo.appContext(RuntimeEnvironment.getApplication())
        val server = LocalServer(0, Files.createTempDirectory("stats").toFile())
        System.setProperty(ServerHost.PROPERTY, server.base)
        try {
            WellatoSDK.getInstance().reportWithParams(0, "EntryClick", System.currentTimeMillis(), "home", null)
            Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
            val log = File(server.dir, "wellato/reports.log")
            for (i in 0 until 100) if (!log.exists() || !log.readText().contains("act=visit")) Thread.sleep(100)
            val reports = log.readText()
            assertTrue(reports, reports.contains("event=EntryClick") && reports.contains("pages=android.app.Activity") &&
                Regex("act=visit.*dur=\\d+").containsMatchIn(reports))
        } finally {
            System.clearProperty(ServerHost.PROPERTY)
            server.close()
        }
    }
}
