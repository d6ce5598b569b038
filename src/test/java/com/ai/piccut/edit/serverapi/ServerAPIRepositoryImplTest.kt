package com.ai.piccut.edit.serverapi

import com.yy.bi.videoeditor.pojo.InputBean
import com.yy.bi.videoeditor.serverapi.ServerAPIService
import localserver.LocalServer
import java.nio.file.Files
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import com.dralavo.commonutil.system.RuntimeContext
import tv.athena.util.RuntimeInfo
import com.yy.bi.videoeditor.serviceimage.ServerImageService
import tv.athena.core.axis.Axis
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
// Its own sandbox: the API creator and Axis keep what other tests built first.
@LooperMode(LooperMode.Mode.LEGACY)
class ServerAPIRepositoryImplTest {
    companion object {
        /** One server for the class: the API creator keeps the base URL of its first use. */
        val server by lazy { LocalServer(0, Files.createTempDirectory("server").toFile()) }
    }

    @Before
    fun setUp() {
        System.setProperty("piccut.server", server.base)
        RuntimeContext.init(RuntimeEnvironment.getApplication())
        RuntimeInfo.appContext(RuntimeEnvironment.getApplication())
    }

    @Test
    fun uploadSubmitQueryGivesAnImageDerivedFromThePhoto() {
        val photo = File(server.dir, "photo.png")
        ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB).apply { setRGB(1, 2, 0x336699) }, "png", photo)
        val api = Axis.getService(ServerAPIService::class.java)!!

        val upload = api.upload(photo)
        assertTrue("${upload.code} ${upload.msg} ${upload.data?.url} ${server.base}", upload.isSuccess() && upload.data.url.startsWith(server.base))
        val cfg = InputBean.ServerInputCfg().apply {
            params = listOf(InputBean.ServerInputCfg.Param().apply { type = "file"; localPath = upload.data.url; serverAiType = "cartoon" })
        }
        val token = api.requestApi("cartoon", cfg).data.token

        var query = api.query(token)
        while (query.isSuccess && !query.isFinished) {
            Thread.sleep(query.nextRequestTime() * 1000L)
            query = api.query(token)
        }
        val result = query.data.result.params[0]
        assertTrue(result.isSuccess)
        val image = ImageIO.read(OkHttpClient().newCall(Request.Builder().url(result.value).build()).execute().body()!!.byteStream())
        assertEquals(0xcc9966, image.getRGB(1, 2) and 0xffffff)

        val failed = api.query("unknown")
        assertFalse(failed.isSuccess)
        assertEquals("token not found", failed.msg)
    }

    @Test
    fun imageServerUploadStyleQueryGivesTheStyledImage() {
        val photo = File(server.dir, "face.png")
        ImageIO.write(BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, 0x7f7f7f) }, "png", photo)
        val service = Axis.getService(ServerImageService::class.java)!!

        val url = service.uploadImage(photo)
        val token = service.makeImageByServer(url, "anime")
        var state = service.queryServerImageState(token)
        while (state.result == null) {
            Thread.sleep(200)
            state = service.queryServerImageState(token)
        }
        val image = ImageIO.read(OkHttpClient().newCall(Request.Builder().url(state.result).build()).execute().body()!!.byteStream())
        assertEquals(0x404040, image.getRGB(0, 0) and 0xffffff)
        assertNull(service.queryServerImageState("unknown"))
    }
}
