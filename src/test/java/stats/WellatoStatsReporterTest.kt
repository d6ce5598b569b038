package stats

import android.app.Application
import app.stats.StatsDispatcher
import com.sun.net.httpserver.HttpServer
import com.yy.hiidostatis.api.WellatoSDK
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import localserver.StatsHandlers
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
        val dir = Files.createTempDirectory("stats").toFile()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        StatsHandlers(dir).register(server)
        server.start()
        try {
            WellatoSDK.reportHost = "127.0.0.1:${server.address.port}"
            StatsDispatcher.getInstance().registerListener(WellatoStatsReporter::class.java, WellatoStatsReporter())
            StatsDispatcher.getInstance().onEventWithLabel("PicShare", "fb")
            val log = File(dir, "wellato/reports.log")
            for (i in 0 until 100) if (!log.exists() || log.length() == 0L) Thread.sleep(100)
            val line = log.readText()
            assertTrue(line, line.contains("event=PicShare") && line.contains("label=fb"))
        } finally {
            server.stop(0)
        }
    }
}
