package com.dralavo.davinci

import android.app.Application
import android.os.Looper
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.davinci.util.DeBitmapLoader
import com.fenlatra.net.ServerHost
import java.nio.file.Files
import localserver.LocalServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.util.RuntimeInfo

/** The editor tests' start: the context holders and bitmap cache the app sets up, and a local server the app points at. */
fun withEditorServer(block: (app: Application, server: LocalServer) -> Unit) {
    val app = RuntimeEnvironment.getApplication()
    RuntimeInfo.appContext(app)
    RuntimeContext.init(app)
    DeBitmapLoader.init(app, app.cacheDir)
    LocalServer(0, Files.createTempDirectory("server").toFile()).use { server ->
        System.setProperty(ServerHost.PROPERTY, server.base)
        block(app, server)
    }
}

/** Runs the main looper, in real time too (the editor works on other threads), until [done] holds; 20 s at most. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
}
