package com.drarorex.expressad.advanced.js

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.drarorex.core.common.thread.ThreadManager
import com.drarorex.expressad.advanced.listener.ExpandDialogListener
import com.drarorex.expressad.atsignalcommon.windvane.WindVaneWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NativeAdvancedExpandDialogTest {

    @Test
    fun mraidExpandShowsTheAdFullScreenUntilTheAdClosesIt() {
        ThreadManager.getInstance().setContext(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val expanded = mutableListOf<Boolean>()
        val config = Bundle().apply { putString("url", "https://ad.test/expanded.html") }
        val dialog = NativeAdvancedExpandDialog(activity, config, object : ExpandDialogListener {
            override fun onOpenUrl(url: String?) {}
            override fun onExpandChanged(isExpanded: Boolean) { expanded += isExpanded }
        })

        dialog.show()

        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.window!!.attributes.width)
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.window!!.attributes.height)
        val content = dialog.findViewById<FrameLayout>(android.R.id.content).getChildAt(0) as FrameLayout
        val web = content.getChildAt(0) as WindVaneWebView
        val close = content.getChildAt(1)
        assertEquals("https://ad.test/expanded.html", shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, close.visibility)
        val client = shadowOf(web).webViewClient
        client.onPageFinished(web, "https://ad.test/expanded.html")
        assertEquals("window.mraid&&mraid.ready()", shadowOf(web).lastEvaluatedJavascript)

        client.shouldOverrideUrlLoading(web, "mraid://useCustomClose?useCustomClose=true")
        assertEquals(View.INVISIBLE, close.visibility)
        client.shouldOverrideUrlLoading(web, "mraid://close")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertEquals(listOf(false), expanded)
    }
}
