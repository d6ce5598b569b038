package tv.athena.crash.impl

import android.app.Application
import com.yy.sdk.crashreport.CrashReport
import java.io.File
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.athena.crash.impl.log.CrashLogAdapter
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CrashCaptureTest {
    @Test
    fun uncaughtExceptionsAreRecordedAndCounted() {
        val app = RuntimeEnvironment.getApplication()
        RuntimeInfo.appContext(app)
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> }
        try {
            CrashReport.init(CrashReport.CrashReportBuilder().setAppId("piccut").setGUid("g").setContext(app)
                .setLogger(CrashLogAdapter()))
            CrashReport.setCrashCallback(CrashCallbackAdapter)
            repeat(2) { crashOnce("boom$it") }
            assertFalse(CrashFrequencyChecker.crashFrequencyCheck())
            crashOnce("boom2")
            assertTrue(CrashFrequencyChecker.crashFrequencyCheck())
            val reports = File(app.filesDir, "crashreport").listFiles()!!
            assertTrue(reports.size == 3 && reports.any { it.readText().contains("IllegalStateException") })
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }

    private fun crashOnce(msg: String) {
        val t = Thread { throw IllegalStateException(msg) }
        t.start()
        t.join()
    }
}
