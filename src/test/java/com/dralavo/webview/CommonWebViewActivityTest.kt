package com.dralavo.webview

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.dralavo.router.RouterHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonWebViewActivityTest {
    private lateinit var launcher: Activity

    @Before
    fun setUp() {
        ARouter.init(RuntimeEnvironment.getApplication())
        launcher = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun interwebRouteShowsThePageWithItsTitle() {
        RouterHelper.navigate(launcher, RouterHelper.buildPath("/web/interweb", mapOf("url" to "https://pages.example/terms.htm", "title" to "Terms")))
        val page = Robolectric.buildActivity(CommonWebViewActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        assertEquals("Terms", page.findViewById<TextView>(R.id.mTitleTv).text.toString())
        assertEquals("https://pages.example/terms.htm", shadowOf(page.findViewById<WebView>(R.id.mWebView)).lastLoadedUrl)
        page.findViewById<View>(R.id.mBtnBackIv).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun exwebRouteOpensTheLinkInABrowser() {
        val url = "https://pages.example/news.htm"
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser)
        assertTrue(RouterHelper.canNavigate(launcher, RouterHelper.buildUri("/web/exweb", mapOf("url" to url))))
        val delegate = Robolectric.buildActivity(ExWebViewDelegateActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
        val view = shadowOf(delegate).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to url, view.action to view.dataString)
        assertTrue(delegate.isFinishing)
    }
}
