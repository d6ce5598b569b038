package tv.athena.feedback.hide

import android.app.Application
import android.content.Intent
import android.os.Environment
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import tv.athena.core.axis.Axis
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.IFeedbackService
import tv.athena.util.ProcessorUtils
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeedbackLogUploadTest {
    @Test
    fun feedbackUploadsZippedLogs() {
        val app = RuntimeEnvironment.getApplication()
        RuntimeInfo.appContext(app)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000)
        var body = ""
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/feedback") { ex ->
            body = ex.requestBody.readBytes().toString(Charsets.ISO_8859_1)
            ex.sendResponseHeaders(200, -1)
            ex.close()
        }
        server.start()
        val log = File(app.cacheDir, "app_2024_01_01_10.txt").apply { writeText("a log line\n".repeat(40)) }
        val done = CountDownLatch(1)
        val data = FeedbackData.Builder("piccut", 1L, "it broke").setUploadUrl("http://127.0.0.1:${server.address.port}/feedback")
            .setCustomPathlist(listOf(log)).setFeedbackStatusListener(object : FeedbackData.FeedbackStatusListener {
                override fun onFailure(reason: FeedbackData.FeedbackStatusListener.FailReason) {}
                override fun onProgressChange(progress: Int) {}
                override fun onComplete() = done.countDown()
            }).create()
        try {
            val service = Axis.getService(IFeedbackService::class.java)!!
            service.init(app)
            service.sendNewLogUploadFeedback(data)
            // A second process of the app answers the flush request; the upload waits for its end.
            val me = ProcessorUtils.getMyProcessName()
            fun reply(action: String) = app.sendBroadcast(Intent(action).setPackage(app.packageName)
                .putExtra("EXTRA_SEND_PROCESS", "$me:push").putExtra("EXTRA_ORIGIN_PROCESS", me)
                .putExtra("EXTRA_FLUSH_TASK_ID", FeedbackImpl.currentLogFlushTask!!.id))
            reply("FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION")
            for (i in 0 until 15) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(50)
            }
            assertTrue(done.count == 1L && body.isEmpty())
            reply("FEEDBACK_END_FLUSH_LOG_ACTION")
            for (i in 0 until 100) {
                if (done.count == 0L) break
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(50)
            }
            assertTrue(done.count == 0L && body.contains("it broke") && body.contains("app_2024_01_01_10.txt"))
        } finally {
            server.stop(0)
        }
    }
}
