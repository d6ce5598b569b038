package com.dralavo.davinci.editor.util

import android.os.Looper
import com.dralavo.davinci.util.DeBitmapLoader
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DownloadSyncTest {
    private fun fetch(url: String): DownloadInfo {
        val job = GlobalScope.async(Dispatchers.Unconfined) { download(this@DownloadSyncTest, url) }
        val end = System.currentTimeMillis() + 10_000
        while (!job.isCompleted && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle()
        return job.getCompleted()
    }

    @Test
    fun downloadsOnceThenServesFromCacheAndReportsFailures() {
        var hits = 0
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/a.png") { ex -> hits++; val b = "png-bytes".toByteArray(); ex.sendResponseHeaders(200, b.size.toLong()); ex.responseBody.use { it.write(b) } }
            createContext("/missing") { ex -> ex.sendResponseHeaders(404, -1); ex.close() }
            start()
        }
        try {
            val app = RuntimeEnvironment.getApplication()
            DeBitmapLoader.init(app, app.cacheDir)
            val url = "http://127.0.0.1:${server.address.port}/a.png"
            val first = fetch(url)
            assertEquals(DownloadInfo.STATUS_SUCCESS, first.STATUS)
            assertEquals("png-bytes", File(first.resultFilePath!!).readText())
            assertEquals(first.resultFilePath, fetch(url).resultFilePath)
            assertEquals(1, hits)
            assertEquals(DownloadInfo.STATUS_FAILED, fetch("http://127.0.0.1:${server.address.port}/missing").STATUS)
        } finally {
            server.stop(0)
        }
    }
}
