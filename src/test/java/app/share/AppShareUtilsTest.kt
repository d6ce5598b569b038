package app.share

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AppShareUtilsTest {
    @Test
    fun whatsappGetsTheResultImageThroughTheAppsFileProvider() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val file = File(activity.cacheDir, "result.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The screen hands in a wrapped context: the share still finds its activity.
        assertTrue(AppShareUtils.shareToWhatsapp(ContextWrapper(activity), file.path))
        val sent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals("com.whatsapp", sent.`package`)
        val uri = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content://com.ai.piccut.fileprovider/cache/result.jpg", uri.toString())
        // Without an activity nothing is started.
        assertFalse(AppShareUtils.shareToWhatsapp(activity.application, file.path))
    }
}
