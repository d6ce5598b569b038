package stats

import android.app.Application
import app.stats.StatsDispatcher
import com.fenlatra.net.ServerHost
import java.io.File
import java.nio.file.Files
import localserver.LocalServer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WellatoStatsReporterTest {
    @Test
    fun screenEventReachesStatsServer() {
        val server = LocalServer(0, Files.createTempDirectory("stats").toFile())
        System.setProperty(ServerHost.PROPERTY, server.base)
        try {
            StatsDispatcher.getInstance().registerListener(WellatoStatsReporter::class.java, WellatoStatsReporter())
            StatsDispatcher.getInstance().onEventWithLabel("PicShare", "fb")
            val log = File(server.dir, "wellato/reports.log")
            for (i in 0 until 100) if (!log.exists() || log.length() == 0L) Thread.sleep(100)
            val line = log.readText()
            assertTrue(line, line.contains("event=PicShare") && line.contains("label=fb"))
        } finally {
            System.clearProperty(ServerHost.PROPERTY)
            server.close()
        }
    }
}
