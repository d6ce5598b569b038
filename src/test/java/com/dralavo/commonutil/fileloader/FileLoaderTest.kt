package com.dralavo.commonutil.fileloader

import android.os.Looper
import com.google.gson.JsonParser
import localserver.LocalServer
import java.nio.file.Files
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FileLoaderTest {

    private class Recorder : TaskListener {
        var result: String? = null
        var failure: String? = null
        var progress = -1
        override fun onStart(key: String) {}
        override fun onProgress(key: String, progress: Int) { this.progress = progress }
        override fun onSuccess(key: String, result: String) { this.result = result }
        override fun onFailure(key: String, message: String) { failure = message }
    }

    private fun await(r: Recorder) {
        val end = System.currentTimeMillis() + 20000
        while (r.result == null && r.failure == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun uploadThenDownloadGivesTheSameBytes() = LocalServer(0, Files.createTempDirectory("server").toFile()).use { server ->
        // A logging interceptor writes the body once before it is sent.
        FileLoader.INSTANCE.setHttpClient(OkHttpClient.Builder()
            .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY)).build())
        val bytes = ByteArray(40000) { (it % 251).toByte() }
        val file = File(server.dir, "log.zip").apply { writeBytes(bytes) }

        val up = Recorder()
        FileLoader.INSTANCE.uploadFile(file.path, "${server.base}/fUpload", hashMapOf("uid" to "7"), true, up)
        await(up)
        val url = JsonParser.parseString(up.result).asJsonObject["data"].asJsonObject["url"].asString

        val down = Recorder()
        val saved = File(server.dir, "saved/log.zip").apply { parentFile!!.mkdirs() }
        FileLoader.INSTANCE.downloadFile(saved.path, url, down)
        await(down)
        assertEquals(saved.path, down.result)
        assertEquals(100, down.progress)
        assertArrayEquals(bytes, saved.readBytes())
        assertEquals(-1, FileLoader.INSTANCE.getCurrentProg(url))
    }
}
