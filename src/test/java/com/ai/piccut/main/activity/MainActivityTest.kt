package com.ai.piccut.main.activity

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.ai.piccut.R
import com.ai.piccut.adapter.MainAdapter
import com.ai.piccut.setting.DebugActivity
import com.ai.piccut.waitFor
import com.ai.piccut.widget.dialog.ConfirmDialog
import com.ai.piccut.WithLocalServer
import com.dralavo.webview.CommonWebViewActivity
import com.drarorex.core.api.TYPlaceholder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.time.Duration
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The home screen, started as StartActivity starts it, with the template catalogue of the local server. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest : WithLocalServer() {
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val grid = activity.findViewById<RecyclerView>(R.id.rvMain)

    /** Home closed again: its running flag is static. */
    @After
    fun close() {
        controller.destroy()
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

        // Pull to refresh: page 1 again, in place of both pages
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh())
        waitFor { templates().size == 10 }
        assertEquals((101..110).toList(), templates())
    }

    @Test
    fun withTheServerStoppedTheErrorViewShowsAndItsRetryReloadsPageOne() {
        waitFor { templates().isNotEmpty() }
        val error = activity.findViewById<View>(R.id.ll_load_error)
        server.close()
        activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        waitFor { error.visibility == View.VISIBLE }

        server = LocalServer(server.server.address.port, server.dir)
        error.performClick()
        waitFor { error.visibility == View.GONE }
        assertEquals((101..110).toList(), templates())
    }

    @Test
    fun navigationIconTogglesTheDrawer() {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolBar)
        val icon = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.single { it is ImageButton }
        val drawer = activity.findViewById<DrawerLayout>(R.id.mainDrawLayout)
        val menu = activity.findViewById<android.view.View>(R.id.clMenu)

        icon.performClick()
        settle()
        assertTrue(drawer.isDrawerOpen(menu))
        icon.performClick()
        settle()
        assertFalse(drawer.isDrawerOpen(menu))
    }

    /** The drawer slides as it is drawn. */
    private fun settle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        activity.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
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
    fun drawerRowsOpenTheirPagesAndCloseTheDrawer() {
        val drawer = activity.findViewById<DrawerLayout>(R.id.mainDrawLayout)
        val menu = activity.findViewById<View>(R.id.clMenu)
        for ((row, page) in listOf(R.id.llTermService to "PicCutUserAgreement", R.id.llPrivacy to "PicCutPrivacyPolicy")) {
            drawer.openDrawer(menu)
            settle()
            activity.findViewById<View>(row).performClick()
            settle()
            assertFalse(drawer.isDrawerOpen(menu))
            val web = shadowOf(activity).nextStartedActivity
            assertEquals(CommonWebViewActivity::class.java.name, web.component!!.className)
            assertEquals("https://api.docs.example/web/$page.htm", web.getStringExtra("url"))
        }
        activity.findViewById<View>(R.id.llFeedback).performClick()
        assertEquals("com.fenlatra.feedback.FeedbackActivity", shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.llAuth).performClick()
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    @Test
    fun twentyTapsOnTheAppNameAndThePasswordUnlockTheDebugRowForGood() {
        val name = activity.findViewById<View>(R.id.tvAppName)
        val enter = { password: String ->
            name.performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            views(dialog.window!!.decorView).filterIsInstance<EditText>().single().setText(password)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        repeat(19) { name.performClick() }
        assertNull(ShadowDialog.getLatestDialog())
        enter("wrong")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.llDebug).visibility)
        enter("<debug-password>")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llDebug).visibility)

        val again = controller.recreate().get()
        again.findViewById<View>(R.id.llDebug).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        assertEquals(DebugActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun aDeniedNotificationPromptShowsItsTipOnceWhoseRetryAsksAgain() {
        val first = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS) to 10, first.requestedPermissions.toList() to first.requestCode)
        val deny = {
            activity.onRequestPermissionsResult(10, first.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            shadowOf(Looper.getMainLooper()).idle()
            activity.supportFragmentManager.fragments.filterIsInstance<ConfirmDialog>()
        }
        deny().single().confirmView.performClick()
        assertNotSame(first, shadowOf(activity).lastRequestedPermission)
        assertTrue(deny().isEmpty())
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
