package com.dralavo.storage.downloader

import android.os.Looper
import io.reactivex.disposables.Disposable
import localserver.LocalServer
import java.nio.file.Files
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.util.RuntimeInfo
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DownloadFacadeTest {

    private class Recorder : DownloadListener<BatchResult> {
        val events = mutableListOf<String>()
        var last: BatchResult? = null
        override fun onSuccess(tag: Any?, r: BatchResult) { events += "success"; last = r }
        override fun onProgress(tag: Any?, r: BatchResult) { events += "progress" }
        override fun onSubscribe(tag: Any?, d: Disposable) {}
        override fun onError(tag: Any?, r: BatchResult) { events += "error"; last = r }
    }

    private fun await(r: Recorder) {
        val end = System.currentTimeMillis() + 20000
        while (r.last == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun batchReportsProgressThenSuccessWithTheFiles() = LocalServer(0, Files.createTempDirectory("server").toFile()).use { server ->
        val a = ByteArray(50000) { it.toByte() }
        val b = "second".toByteArray()
        File(server.dir, "files/a.bin").apply { parentFile!!.mkdirs() }.writeBytes(a)
        File(server.dir, "files/b.bin").writeBytes(b)
        val out = File(server.dir, "out")
        val r = Recorder()
        DownloadFacade.download("t1", listOf("${server.base}/files/a.bin", "${server.base}/files/b.bin"),
            listOf("$out/a.bin", "$out/b.bin"), r)
        await(r)
        assertEquals("success", r.events.last())
        assertTrue(r.events.dropLast(1).all { it == "progress" } && r.events.size > 1)
        assertEquals(2, r.last!!.results.size)
        assertArrayEquals(a, File(out, "a.bin").readBytes())
        assertArrayEquals(b, File(out, "b.bin").readBytes())
    }

    @Test
    fun unreachableUrlReportsItsErrorAlsoWithoutATag() {
        RuntimeInfo.appContext(RuntimeEnvironment.getApplication())
        val r = Recorder()
        DownloadFacade.download(null, listOf("http://127.0.0.1:9/x.png"), listOf("/tmp/never/x.png"), r)
        await(r)
        assertEquals("error", r.events.last())
        assertTrue(r.last!!.error is RequestException && r.last!!.error.message!!.startsWith("Socket Exception!"))
    }
}
