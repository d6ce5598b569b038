package com.fenlatra.feedback.viewmodel

import android.graphics.Bitmap
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.network.NetworkCallback
import app.network.NetworkConfig
import com.dralavo.commonutil.system.RuntimeContext
import com.fenlatra.net.NetApiCreator
import com.fenlatra.net.ServerHost
import java.io.File
import java.nio.file.Files
import localserver.LocalServer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FeedbackViewModelTest {
    @Test
    fun feedbackPostsTextImageAndLogZip() {
        val app = RuntimeEnvironment.getApplication()
        RuntimeContext.init(app)
        RuntimeInfo.appContext(app)
        val server = LocalServer(0, Files.createTempDirectory("fb").toFile())
        System.setProperty(ServerHost.PROPERTY, server.base)
        NetworkConfig.init(app, object : NetworkCallback {
            override fun getRetrofit() = NetApiCreator.newRetrofitBuilder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
        })
        val image = File(app.cacheDir, "shot.png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        try {
            val owner = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            val vm = FeedbackViewModel()
            vm.feedback(owner, -1, "crash when saving", "Bug", "me@example.org", null, image.path)
            for (i in 0 until 150) {
                if (vm.feedbackResult.value != null) break
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(100)
            }
            val body = File(server.dir, "feedback/feedback_1.json").readText()
            assertTrue(body, vm.feedbackResult.value!!.code == 0 && body.contains("crash when saving") &&
                body.contains("\"feedbackType\":\"Bug\"") && body.contains("\"logUrl\":\"http") && body.contains(".png"))
        } finally {
            System.clearProperty(ServerHost.PROPERTY)
            server.close()
        }
    }
}
