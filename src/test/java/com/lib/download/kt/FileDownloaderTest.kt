package com.lib.download.kt

import android.os.Looper
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import java.nio.file.Files
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FileDownloaderTest {
    @Test
    fun submittedTaskSavesTheFileWithProgress() = LocalServer(0, Files.createTempDirectory("server").toFile()).use { server ->
        val bytes = ByteArray(20000) { it.toByte() }
        File(server.dir, "files/model.bin").apply { parentFile!!.mkdirs() }.writeBytes(bytes)
        val downloader = FileDownloader().apply {
            url = "${server.base}/files/model.bin"
            file = File(server.dir, "model.bin")
        }
        val events = download(downloader)

        assertEquals(listOf("20000/20000", "done"), events.takeLast(2))
        assertArrayEquals(bytes, downloader.file.readBytes())
    }

    @Test
    fun notFoundAnswerReportsAnErrorAndLeavesNoFile() = LocalServer(0, Files.createTempDirectory("server").toFile()).use { server ->
        val downloader = FileDownloader().apply {
            url = "${server.base}/files/missing.bin"
            file = File(server.dir, "missing.bin")
        }
        val events = download(downloader)

        assertEquals(listOf("error"), events)
        assertFalse(downloader.file.exists())
    }

    /** Runs the download through the dispatcher and returns its callbacks, progress as "done/total". */
    private fun download(downloader: FileDownloader): List<String> {
        val events = mutableListOf<String>()
        CallbackDispatcher.listeners[downloader] = object : FileDownloader.Callback {
            override fun onProgress(url: String, downloadedBytes: Long, totalBytes: Long) { events += "$downloadedBytes/$totalBytes" }
            override fun onError(url: String, e: Exception) { events += "error" }
            override fun onComplete(url: String) { events += "done" }
        }
        runBlocking { DownloadTaskManager.submitTask(downloader, CallbackDispatcher) }
        shadowOf(Looper.getMainLooper()).idle()
        return events
    }
}
