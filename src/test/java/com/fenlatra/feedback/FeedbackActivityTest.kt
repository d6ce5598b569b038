package com.fenlatra.feedback

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.widget.EditText
import app.network.NetworkCallback
import app.network.NetworkConfig
import com.dralavo.commonutil.system.RuntimeContext
import com.fenlatra.feedbackapi.FeedbackParam
import com.fenlatra.feedbackapi.FeedbackService
import com.fenlatra.feedbackapi.ImagePickParam
import com.fenlatra.feedbackapi.ImagePicker
import com.fenlatra.net.NetApiCreator
import com.fenlatra.net.ServerHost
import java.io.File
import java.nio.file.Files
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import tv.athena.core.axis.Axis
import tv.athena.util.RuntimeInfo

@RunWith(RobolectricTestRunner::class)
// Its own sandbox: AliyunUploader and the API creator keep the server address of their first use.
@Config(application = android.app.Application::class, instrumentedPackages = ["com.fenlatra.feedback"])
class FeedbackActivityTest {
    @Test
    fun feedbackWithImageReachesTheServerAndEmptyTextIsRefused() {
        val app = RuntimeEnvironment.getApplication()
        RuntimeContext.init(app)
        RuntimeInfo.appContext(app)
        val server = LocalServer(0, Files.createTempDirectory("fb").toFile())
        System.setProperty(ServerHost.PROPERTY, server.base)
        NetworkConfig.init(app, object : NetworkCallback {
            override fun getRetrofit() = NetApiCreator.newRetrofitBuilder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
        })
        val image = File(app.cacheDir, "shot.png")
        Axis.getService(FeedbackService::class.java)!!.imagePicker = object : ImagePicker {
            override fun onImgPick(activity: Activity, pickParam: ImagePickParam) =
                activity.startActivityForResult(Intent(Intent.ACTION_PICK), pickParam.requestCode)
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = listOf(image.path)
        }
        try {
            val activity = Robolectric.buildActivity(FeedbackActivity::class.java,
                Intent(app, FeedbackActivity::class.java).putExtra("from", FeedbackParam())).setup().get()
            activity.findViewById<android.view.View>(R.id.submitTv).performClick()
            assertEquals(activity.getString(R.string.fb_enter_your_opinion), ShadowToast.getTextOfLatestToast())

            activity.findViewById<android.view.View>(R.id.imgFl).performClick()
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
            // Written after the pick: Robolectric's legacy graphics on SDK 35 has no decoder for the
            // thumbnail's file descriptor, and the view skips a file it cannot open.
            image.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            activity.findViewById<EditText>(R.id.content_et).setText("crash when saving")
            activity.findViewById<android.view.View>(R.id.submitTv).performClick()
            val saved = File(server.dir, "feedback/feedback_1.json")
            for (i in 0 until 150) {
                if (activity.isFinishing) break
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(100)
            }
            val body = saved.readText()
            assertTrue(body, body.contains("crash when saving") && body.contains("\"logUrl\":\"http") && body.contains(".png"))
            assertTrue(activity.isFinishing)

            // The picked file is gone by the time of sending: the feedback is posted without an image.
            image.delete()
            val again = Robolectric.buildActivity(FeedbackActivity::class.java,
                Intent(app, FeedbackActivity::class.java).putExtra("from", FeedbackParam())).setup().get()
            again.findViewById<android.view.View>(R.id.imgFl).performClick()
            shadowOf(again).receiveResult(shadowOf(again).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
            again.findViewById<EditText>(R.id.content_et).setText("no picture")
            again.findViewById<android.view.View>(R.id.submitTv).performClick()
            for (i in 0 until 150) {
                if (again.isFinishing) break
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(100)
            }
            val plain = File(server.dir, "feedback/feedback_2.json").readText()
            assertTrue(plain, plain.contains("no picture") && plain.contains("\"images\":[]"))
            assertTrue(again.isFinishing)
        } finally {
            System.clearProperty(ServerHost.PROPERTY)
            server.close()
        }
    }
}
