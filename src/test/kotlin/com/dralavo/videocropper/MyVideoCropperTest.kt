package com.dralavo.videocropper

import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyVideoCropperTest {

    @Test
    fun trimRunsTheCommandAndReportsOnTheMainThread() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val input = File(dir, "in.mp4").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val output = File(dir, "out.mp4")
        var finished = false
        var onMain = false
        val cropper = MyVideoCropper()
        cropper.setListener(object : MyVideoCropper.CropListener {
            override fun onFinished() {
                finished = true
                onMain = Looper.myLooper() == Looper.getMainLooper()
            }
            override fun onError(code: Int, msg: String?) {}
            override fun onFailed(code: Int, msg: String?) {}
            override fun onProgress(progress: Float) {}
        })

        cropper.trimVideo(input.path, 3, 3, 0, output.path)
        val end = System.currentTimeMillis() + 5000
        while (!finished && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertTrue(finished && onMain)
        assertEquals(input.readBytes().toList(), output.readBytes().toList())
    }
}
