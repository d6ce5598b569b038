package com.ai.piccut.util

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.dralavo.commonutil.util.PreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FirstInstallKtTest {

    @Test
    fun firstInstallReportRunsOnceThenTheFlagIsCleared() {
        PreferenceUtil.init(RuntimeEnvironment.getApplication())
        val ran = CountDownLatch(1)
        var reports = 0
        reportFirstInstallDelayed { reports++; ran.countDown() }
        assertEquals(0, reports)
        ran.await(5, TimeUnit.SECONDS)
        Thread.sleep(100)
        assertEquals(1, reports)
        assertFalse(isFirstInstall())
        PreferenceUtil.preferences = null
    }
}
