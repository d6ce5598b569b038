package tv.athena.filetransfer.impl

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import localserver.LocalServer
import java.nio.file.Files
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.core.axis.Axis
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.filetransfer.impl.constants.MessageDef
import tv.athena.filetransfer.impl.service.FileTransferProcess
import tv.athena.util.RuntimeInfo
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FileTransferServiceTest {
    @Test
    fun resumedDownloadEndsWithTheWholeFile() = LocalServer(0, Files.createTempDirectory("server").toFile()).use { server ->
        val app = RuntimeEnvironment.getApplication()
        RuntimeInfo.appContext(app)
        val intent = Intent(MessageDef.SERVICE_ACTION).setPackage(app.packageName)
        val binder = Robolectric.buildService(FileTransferProcess::class.java, intent).create().get().onBind(intent)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, FileTransferProcess::class.java), binder)
        val bytes = ByteArray(300000) { (it % 97).toByte() }
        File(server.dir, "files/big.bin").apply { parentFile!!.mkdirs() }.writeBytes(bytes)
        val out = File(server.dir, "out").apply { mkdirs() }
        File(out, "big.bin.tmp").writeBytes(bytes.copyOf(100000))
        val events = mutableListOf<String>()
        val service = Axis.getService(IFileTransferService::class.java)!!

        service.downloadFile(DownloadInfo("${server.base}/files/big.bin", out.path, "big.bin", true), object : IFileTransferCallback {
            override fun onProgressChange(progress: Int) { if (events.isEmpty()) events += "from $progress" }
            override fun onComplete(filePath: String) { events += "done $filePath" }
            override fun onFailure(code: Int, errorDesc: String) { events += "fail $code $errorDesc" }
            override fun onPaused() { events += "paused" }
            override fun onCanceled() { events += "canceled" }
        })
        val end = System.currentTimeMillis() + 20000
        while (events.none { it.startsWith("done") || it.startsWith("fail") } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        assertEquals("done ${out.path}/big.bin", events.last())
        assertEquals(true, events.first().let { it.startsWith("from ") && it.substring(5).toInt() >= 33 })
        assertArrayEquals(bytes, File(out, "big.bin").readBytes())
    }
}
