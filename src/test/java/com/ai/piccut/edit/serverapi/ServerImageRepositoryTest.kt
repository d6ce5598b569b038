package com.ai.piccut.edit.serverapi

import com.yy.bi.videoeditor.serviceimage.ServerImageService
import localserver.LocalServer
import java.nio.file.Files
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import tv.athena.core.axis.Axis
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ServerImageRepositoryTest {
    @Test
    fun uploadStyleQueryGivesTheStyledImage() = LocalServer(0, Files.createTempDirectory("server").toFile()).use { server ->
        System.setProperty("piccut.server", server.base)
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
