package com.ai.piccut.main.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.ai.piccut.R
import com.ai.piccut.adapter.MainAdapter
import com.drarorex.core.api.TYPlaceholder
import com.fenlatra.net.ServerHost
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.nio.file.Files
import java.time.Duration
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The home screen, started as StartActivity starts it, with the template catalogue of the local server. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        /** Before the Application starts. The server stays up: the app's HTTP client keeps the first base URL. */
        @JvmStatic
        @BeforeClass
        fun startServer() {
            System.setProperty(ServerHost.PROPERTY, LocalServer(0, Files.createTempDirectory("server").toFile()).base)
        }
    }

    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val grid = activity.findViewById<RecyclerView>(R.id.rvMain)

    /** Home closed again: its running flag is static. */
    @After
    fun close() {
        controller.destroy()
    }

    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!what() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        assertTrue(what())
    }

    private fun templates() = (grid.adapter as MainAdapter).data.filter { it.multiItemType == 1 }.map { it.id }

    @Test
    fun homeShowsTheServersTemplatesPageByPage() {
        assertEquals("Version 1.0.0", activity.findViewById<TextView>(R.id.tvVersion).text.toString())
        waitFor { templates().isNotEmpty() }
        assertEquals((101..110).toList(), templates())

        activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        waitFor { templates().size > 10 }
        assertEquals((101..120).toList(), templates())
    }

    @Test
    fun navigationIconTogglesTheDrawer() {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolBar)
        val icon = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.single { it is ImageButton }
        val drawer = activity.findViewById<DrawerLayout>(R.id.mainDrawLayout)
        val menu = activity.findViewById<android.view.View>(R.id.clMenu)

        // The drawer slides as it is drawn
        val settle = { repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); activity.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))) } }

        icon.performClick()
        settle()
        assertTrue(drawer.isDrawerOpen(menu))
        icon.performClick()
        settle()
        assertFalse(drawer.isDrawerOpen(menu))
    }

    @Test
    fun tappingATemplateOpensThePhotoPicker() {
        waitFor { templates().isNotEmpty() }
        grid.measure(0, 0)
        grid.layout(0, 0, 1080, 1920)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val picker = shadowOf(activity).nextStartedActivity
        assertTrue(picker.component!!.className, picker.component!!.className.startsWith("com.yy.bimodule.resourceselector"))
    }

    @Test
    fun drawerRowsOpenTheFeedbackScreenAndTheAppSettings() {
        activity.findViewById<View>(R.id.llFeedback).performClick()
        assertEquals("com.fenlatra.feedback.FeedbackActivity", shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.llAuth).performClick()
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun homeShowsTheBannerAndANativeAdCardAfterEveryFifthTemplate() {
        waitFor { templates().isNotEmpty() }
        assertEquals(listOf(1, 1, 1, 1, 1, 2, 1, 1, 1, 1, 1, 2), (grid.adapter as MainAdapter).data.map { it.multiItemType })
        // Laid out here (the window gives the grid no height): the card asks, the window's pass takes
        // it off screen before the ad fills, and the next layout shows the ad it parked.
        grid.measure(0, 0)
        grid.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        grid.measure(0, 0)
        grid.layout(0, 0, 1080, 1920)
        val card = grid.findViewHolderForAdapterPosition(5)!!.itemView
        assertTrue(texts(card).containsAll(listOf("Sponsored", "Ad")))
        assertTrue(texts(activity.findViewById(R.id.adBannerFl)).contains("Ad"))
    }

    @Test
    fun backShowsTheExitDialogWithItsNativeAdAndExitClosesHome() {
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TYPlaceholder.LOAD_MS))
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(texts(dialog).containsAll(listOf("Sponsored", "Ad")))
        dialog.findViewById<View>(R.id.tv_left).performClick()
        assertTrue(activity.isFinishing)
    }
}
