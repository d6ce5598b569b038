package stats

import android.app.Application
import app.stats.StatsDispatcher
import com.sun.net.httpserver.HttpServer
import com.yy.hiidostatis.api.StatisReporterImpl
import com.yy.hiidostatis.api.WellatoSDK
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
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
        val bodies = LinkedBlockingQueue<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext(StatisReporterImpl.REPORT_PATH) { ex ->
            bodies.add(ex.requestBody.readBytes().decodeToString())
            ex.sendResponseHeaders(200, -1)
            ex.close()
        }
        server.start()
        try {
            WellatoSDK.reportHost = "127.0.0.1:${server.address.port}"
            StatsDispatcher.getInstance().registerListener(WellatoStatsReporter::class.java, WellatoStatsReporter())
            StatsDispatcher.getInstance().onEventWithLabel("PicShare", "fb")
            val body = bodies.poll(10, TimeUnit.SECONDS)!!
            assertTrue(body, body.contains("event=PicShare") && body.contains("label=fb"))
        } finally {
            server.stop(0)
        }
    }
}
