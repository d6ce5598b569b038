package tv.athena.platform

import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import tv.athena.crash.impl.CrashFrequencyChecker
import tv.athena.util.log.ULog

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplicationTest.App::class)
class BaseApplicationTest {
    class App : BaseApplication() {
        var delayed = false
        override fun isDebugger() = true
        override fun enableMultiDex() = false
        override fun crashAppId() = "base-app-test"
        override fun delayTask() {
            delayed = true
        }
    }

    @Test
    fun anAppExtendingItStartsCrashReportingAndRunsTheDelayedTask() {
        val app = RuntimeEnvironment.getApplication() as App
        assertFalse(app.delayed)
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertTrue(app.delayed)

        val t = Thread { throw IllegalStateException("boom") }
        t.start()
        t.join()
        val reports = File(app.filesDir, "crashreport").listFiles()!!
        assertTrue(reports.any { it.readText().let { r -> r.contains("appId=base-app-test") && r.contains("boom") } })
        // The util module's logs go through KLog with their arguments formatted in
        ULog.i("T", "count %d", 7)
        assertTrue(ShadowLog.getLogsForTag("T").any { it.msg == "count 7" })
        // The crash counter keeps its preferences for the whole run: take this test's crash back out.
        CrashFrequencyChecker.decreaseCrashCount()
    }
}
