package tv.athena.config.manager

import android.os.Looper
import java.io.File
import java.nio.file.Files
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.config.manager.event.ConfigKeyChangedCallBack
import tv.athena.core.axis.Axis
import tv.athena.http.api.IHttpService
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppConfigTest {
    @Test
    fun pulledConfigReachesGettersKeyCallbacksAndTheCache() =
        LocalServer(0, Files.createTempDirectory("server").toFile()).use { server ->
            val app = RuntimeEnvironment.getApplication()
            RuntimeInfo.appContext(app)
            Axis.getService(IHttpService::class.java)!!.config().apply()
            val seen = mutableListOf<String>()
            AppConfig.registerKeyChanged("push_upload", object : ConfigKeyChangedCallBack {
                override fun keyChanged(valuse: String) {
                    seen += valuse
                }
            })
            AppConfig.initConfigs("PicCut", server.base)
            val end = System.currentTimeMillis() + 10000
            while (seen.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertEquals(listOf("1"), seen)
            assertEquals("1", AppConfig.getString("push_upload", ""))
            assertEquals(21600L, AppConfig.getLong("refresh_interval_time", 0))
            assertTrue(AppConfig.getBoolean("push_upload", false))
            assertEquals(7, AppConfig.getInt("missing", 7))
            Thread.sleep(300)
            assertTrue(File(app.cacheDir, "config/config_PicCut.dat").length() > 0)
        }
}
