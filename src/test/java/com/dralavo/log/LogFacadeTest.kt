package com.dralavo.log

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LogFacadeTest {
    @Test
    fun errorReachesLogcatUnderTheGivenTagOrElseTheCallersClass() {
        LogFacade.withTag("T").error("x %d", 5)
        LogFacade.logger.error("y")
        val lines = ShadowLog.getLogs().filter { it.type == Log.ERROR }.map { it.tag + " " + it.msg.trim() }
        assertEquals(listOf("T x 5", "LogFacadeTest y"), lines)
    }
}
