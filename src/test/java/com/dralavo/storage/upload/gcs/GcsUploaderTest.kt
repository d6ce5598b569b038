package com.dralavo.storage.upload.gcs

import com.dralavo.common.AppHostInfoCallback
import com.dralavo.common.AppHostInfoService
import com.dralavo.common.AppIdentity
import com.dralavo.net.wup.converter.WupConverterFactory
import localserver.LocalServer
import java.nio.file.Files
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GcsUploaderTest {
    @Test
    fun uploadedFileDownloadsWithTheSameBytes() = LocalServer(0, Files.createTempDirectory("server").toFile()).use { server ->
        System.setProperty("piccut.server", server.base)
        AppHostInfoService.init(RuntimeEnvironment.getApplication(), object : AppHostInfoCallback {
            override val retrofit: Retrofit = Retrofit.Builder().baseUrl(server.base)
                .addConverterFactory(WupConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
            override val appIdentity = AppIdentity(12, 1L, "1.0", "device", "us")
        })
        val bytes = ByteArray(30000) { (it * 7).toByte() }
        val file = File(server.dir, "photo.png").apply { writeBytes(bytes) }

        val results = GcsUploader.uploadFileWithProgress(file.path).toList().blockingGet()

        val last = results.last()
        assertTrue(last.isComplete && last.url!!.endsWith(".png"))
        val body = OkHttpClient().newCall(Request.Builder().url(last.url!!).build()).execute().body()!!.bytes()
        assertArrayEquals(bytes, body)
    }
}
