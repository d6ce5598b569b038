package com.ai.piccut.util.push

import android.app.Application
import com.ai.piccut.start.StartActivity
import com.alvivel.push.PushActionJumper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainServiceImplTest {
    @Test
    fun tappedPushActionMainOpensTheStartScreenWithTheActionWhenHomeIsNotRunning() {
        val app: Application = RuntimeEnvironment.getApplication()
        RuntimeInfo.sAppContext = app
        // the push module's tap handler finds the app's MainService through Axis
        PushActionJumper().onEvent("piccut://push?action=main/main&action_tag=push")

        val started = shadowOf(app).nextStartedActivity
        assertEquals(StartActivity::class.java.name, started.component!!.className)
        assertEquals("main/main", started.getStringExtra("action"))
    }
}
