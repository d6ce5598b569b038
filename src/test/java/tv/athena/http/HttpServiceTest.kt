package tv.athena.http

import java.nio.file.Files
import java.util.concurrent.TimeUnit
import localserver.LocalServer
import okhttp3.RequestBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.athena.config.http.ConfigApi
import tv.athena.config.manager.AppConfig
import tv.athena.core.axis.Axis
import tv.athena.http.api.IHttpService
import tv.athena.http.api.callback.IProgressListener
import tv.athena.httpadapter.httpExecute
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HttpServiceTest {
    @Test
    fun annotatedApiCallAndGetWithParamsSendTheirValuesAndTimeoutsKeepTheirUnit() =
        LocalServer(0, Files.createTempDirectory("server").toFile()).use { server ->
            RuntimeInfo.appContext(RuntimeEnvironment.getApplication())
            val http = Axis.getService(IHttpService::class.java)!!
            http.config().putBaseUrlMapping(AppConfig.BASE_URL_KEY, server.base)
                .setConnectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(2L, TimeUnit.SECONDS)
                .apply()
            assertEquals(10000, HttpManager.mOkHttpClient.connectTimeoutMillis())
            assertEquals(2000, HttpManager.mOkHttpClient.readTimeoutMillis())

            val response = http.create(ConfigApi::class.java)
                .getConfigs(mapOf("bssCode" to "PicCut", "bssMode" to "a&b=c d")).execute()!!
            assertEquals(200, response.getStatusCode())
            assertEquals("1", response.getResult()!!.configs["push_upload"])
            assertEquals(1L, response.getResult()!!.bssVersion)
            assertEquals("a&b=c d", response.getResult()!!.bssMode)

            val text = httpExecute {
                url = "${server.base}/configs/mob"
                params = mapOf("bssCode" to "PicCut")
            }!!.getResult()!!
            assertTrue(text, text.contains("\"bssCode\":\"PicCut\""))
        }

    @Test
    fun aProgressBodyWrittenAgainFillsTheNewSinkAndCountsFromZero() {
        val written = mutableListOf<Long>()
        val body = ProgressRequestBody(RequestBody.create(null, "abc"), object : IProgressListener {
            override fun onProgressChange(total: Long, current: Long) { written += current }
        })
        body.writeTo(Buffer())
        val retry = Buffer()
        body.writeTo(retry)
        assertEquals("abc", retry.readUtf8())
        assertEquals(listOf(3L, 3L), written)
    }
}
