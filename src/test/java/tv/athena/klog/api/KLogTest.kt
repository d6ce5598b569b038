package tv.athena.klog.api

import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class KLogTest {
    @Test
    fun writesFormattedLinesAtOrAboveTheLevelToAStampedFile() {
        RuntimeInfo.appContext(RuntimeEnvironment.getApplication())
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "klog-test")
        val service = Axis.getService(ILogService::class.java)!!
        service.config().logPath(dir.path).processTag("main").logLevel(LogLevel.LEVEL_INFO).apply()
        KLog.i("T", "x %d", 1)
        KLog.d("T", "hidden")
        KLog.e("T", "failed", IllegalStateException("boom"))
        service.flushBlocking(1000)
        val files = service.fileLogList()!!
        assertTrue(files.single().name.matches(Regex("main_\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}\\.txt")))
        val text = files.single().readText()
        assertTrue(text.contains("I/T: x 1"))
        assertTrue(text.contains("E/T: failed") && text.contains("boom"))
        assertFalse(text.contains("hidden"))
    }

    @Test
    fun rollsPastTheFileCapAndDropsTheOldestPastTheTotal() {
        RuntimeInfo.appContext(RuntimeEnvironment.getApplication())
        val service = Axis.getService(ILogService::class.java)!!
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "klog-caps")
        service.config().logPath(dir.path).logLevel(LogLevel.LEVEL_INFO).singleLogMaxSize(1000).logCacheMaxSiz(2500).apply()
        try {
            repeat(60) { KLog.i("T", "line %02d of the cap test", it) }
            service.flushBlocking(1000)
            val files = dir.listFiles()!!
            assertTrue(files.size > 1 && files.all { it.length() <= 1000 })
            assertTrue(files.sumOf { it.length() } <= 2500)
            val text = files.joinToString("") { it.readText() }
            assertTrue(text.contains("line 59") && !text.contains("line 00"))
        } finally {
            service.config().singleLogMaxSize(4 * 1024 * 1024).logCacheMaxSiz(100L * 1024 * 1024).apply()
        }
    }
}
