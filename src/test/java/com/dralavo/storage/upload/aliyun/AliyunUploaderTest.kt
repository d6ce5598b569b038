package com.dralavo.storage.upload.aliyun

import app.network.NetworkCallback
import app.network.NetworkConfig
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
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AliyunUploaderTest {
    @Test
    fun uploadedFileDownloadsWithTheSameBytes() = LocalServer(0, Files.createTempDirectory("server").toFile()).use { server ->
        val retrofit = Retrofit.Builder().baseUrl(server.base)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
        NetworkConfig.init(RuntimeEnvironment.getApplication(), object : NetworkCallback {
            override fun getRetrofit() = retrofit
        })
        val bytes = ByteArray(70000) { (it * 13).toByte() }
        val file = File(server.dir, "log.zip").apply { writeBytes(bytes) }

        val results = AliyunUploader.uploadFileWithProgress(file.path).toList().blockingGet()

        val last = results.last()
        assertTrue(last.isComplete && last.url!!.endsWith(".zip"))
        val body = OkHttpClient().newCall(Request.Builder().url(last.url!!).build()).execute().body()!!.bytes()
        assertArrayEquals(bytes, body)
    }
}
