package com.ai.piccut.start

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.ai.piccut.R
import com.ai.piccut.WithLocalServer
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The launcher as Android starts it; this machine lacks the native log library, so the install check fails. */
@RunWith(RobolectricTestRunner::class)
class StartActivityTest : WithLocalServer() {
    @Test
    fun withoutTheNativeLibraryTheLauncherAsksToReinstallInsteadOfOpeningHome() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val activity = Robolectric.buildActivity(StartActivity::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull(shadowOf(activity).nextStartedActivity)

        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals(app.getString(R.string.reinstall_app_tips), dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        dialog.findViewById<View>(R.id.tv_confirm).performClick()

        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.ai.xdavinci", store.dataString)
        assertTrue(activity.isFinishing)
    }
}
