package com.ai.piccut

import android.os.Looper
import com.fenlatra.net.ServerHost
import java.nio.file.Files
import java.time.Duration
import localserver.LocalServer
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf

/** Base of the screen tests that reach the app's servers: the local server of stubs/ answers them. */
abstract class WithLocalServer {
    companion object {
        lateinit var server: LocalServer

        /** Before the Application starts. The server stays up: the app's HTTP client keeps the first base URL. */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = LocalServer(0, Files.createTempDirectory("server").toFile())
            System.setProperty(ServerHost.PROPERTY, server.base)
        }
    }
}

/** Runs the main looper, in real time too (replies come on other threads), until [what] holds; 10 s at most. */
fun waitFor(what: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!what() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
    assertTrue(what())
}
