package com.dralavo.davinci

import android.app.Application
import com.dralavo.commonutil.system.RuntimeContext
import com.dralavo.davinci.util.DeBitmapLoader
import com.fenlatra.net.ServerHost
import java.nio.file.Files
import localserver.LocalServer
import org.robolectric.RuntimeEnvironment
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
