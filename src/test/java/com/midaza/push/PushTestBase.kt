package com.midaza.push

import android.app.Application
import android.os.Looper
import app.cache.DbCache
import com.alvivel.push.PushSdkConfig
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.commonutil.util.PreferenceUtil
import com.fenlatra.net.ServerHost
import com.melvirex.vfly.PushService
import java.nio.file.Files
import localserver.LocalServer
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo

/** The push tests' set-up: the local server as the push backend, the app's push service started on it. */
abstract class PushTestBase {
    protected val app: Application = RuntimeEnvironment.getApplication()
    protected lateinit var server: LocalServer
    protected lateinit var service: PushService

    @Before
    fun startPush() {
        DbCache.instance = null
        RuntimeInfo.sAppContext = app
        RuntimeContext.init(app)
        PreferenceUtil.init(app)
        server = LocalServer(0, Files.createTempDirectory("push").toFile())
        System.setProperty(ServerHost.PROPERTY, server.base)
        service = Axis.getService(PushService::class.java)!!
        service.initPush(app, PushSdkConfig())
        waitFor("token report") { server.push.tokens.isNotEmpty() }
    }

    @After
    fun stopPush() {
        System.clearProperty(ServerHost.PROPERTY)
        server.close()
    }

    protected fun waitFor(what: String, done: () -> Boolean) {
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out: $what")
    }
}
