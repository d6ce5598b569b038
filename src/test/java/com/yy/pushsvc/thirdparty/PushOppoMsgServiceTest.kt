package com.yy.pushsvc.thirdparty

import android.app.Application
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushOppoMsgServiceTest {
    @Test
    fun dataMessageIsLogged() {
        Robolectric.buildService(PushOppoMsgQService::class.java, Intent().putExtra("content", "hello")).create().startCommand(0, 1)
        assertEquals("processMessage DataMessage: hello", ShadowLog.getLogsForTag("PushOppoMsgQService").single().msg)
    }
}
