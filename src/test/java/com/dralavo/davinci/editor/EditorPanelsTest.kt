package com.dralavo.davinci.editor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dralavo.davinci.DavinciEditorActivity
import com.dralavo.davinci.DavinciOption
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.bg.BgListFragment
import com.dralavo.davinci.editor.effect.EffectListFragment
import com.dralavo.davinci.editor.panel.MainPanelFragment
import com.dralavo.davinci.editor.pojo.track.TrackInfo
import com.dralavo.davinci.editor.template.TemplateListFragment
import com.dralavo.davinci.editor.template.TemplateMainFragment
import com.dralavo.davinci.editor.timeline.TimelineSession
import com.dralavo.davinci.editor.timeline.TimelineUpdateDispatcher
import com.dralavo.davinci.editor.timeline.TimelineUpdateListener
import com.dralavo.davinci.editor.timeline.UpdateDesc
import com.dralavo.davinci.editor.timeline.UpdateType
import com.drarorex.core.api.TYPlaceholder
import com.fenlatra.net.ServerHost
import com.yy.bimodule.resourceselector.resource.ResourceSelectorActivity
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import editor.ImagePickerHandler
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.nio.file.Files
import java.time.Duration
import javax.imageio.ImageIO
import localserver.LocalServer
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The template, background and effect panels as the user reaches them in the editor (DavinciEditorActivity). */
@RunWith(RobolectricTestRunner::class)
// Its own sandbox: the API creator keeps the base URL of its first use.
@Config(instrumentedPackages = ["com.dralavo.davinci.editor.template"])
class EditorPanelsTest {

    companion object {
        private lateinit var server: LocalServer
        private var previous: String? = null

        /** Before the Application starts; one server for the class, for the same reason. */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = LocalServer(0, Files.createTempDirectory("server").toFile())
            previous = System.getProperty(ServerHost.PROPERTY)
            System.setProperty(ServerHost.PROPERTY, server.base)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            previous?.let { System.setProperty(ServerHost.PROPERTY, it) } ?: System.clearProperty(ServerHost.PROPERTY)
            server.close()
        }
    }

    private lateinit var editor: ActivityController<DavinciEditorActivity>
    private val activity get() = editor.get()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun all(fm: androidx.fragment.app.FragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    private inline fun <reified T : Fragment> find(): T? = all(activity.supportFragmentManager).filterIsInstance<T>().firstOrNull()

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        val photo = File(app.cacheDir, "photo.png")
        ImageIO.write(BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB).apply { setRGB(5, 5, 0xFF0000) }, "png", photo)
        editor = Robolectric.buildActivity(DavinciEditorActivity::class.java,
            Intent(app, DavinciEditorActivity::class.java).putExtra("extra_path", photo.path)).setup()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        editor.pause().stop().destroy()
    }

    private fun tap(list: Fragment, position: Int) {
        val rv = list.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { (rv.adapter?.itemCount ?: 0) > position + 1 }
        rv.measure(0, 0); rv.layout(0, 0, 2000, 200)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun applyTemplate(): TrackInfo {
        waitFor { find<TemplateListFragment>() != null }
        val before = TimelineUpdateDispatcher.trackConfig
        tap(find<TemplateListFragment>()!!, 0)
        waitFor { TimelineUpdateDispatcher.trackConfig !== before }
        return TimelineUpdateDispatcher.trackConfig!!.findFirstMainTrack()!!
    }

    @Test
    fun tappingATemplatePlacesThePhotoInIt() {
        val main = applyTemplate()
        val pager = find<TemplateMainFragment>()!!.requireView().findViewById<ViewPager>(R.id.viewPager)
        assertEquals(listOf("Portrait", "Pets", "Scenery"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it) })
        val placed = ImageIO.read(File(main.buildResPath()!!))
        assertEquals(listOf(300, 400, 0xFFFF0000.toInt()), listOf(placed.width, placed.height, placed.getRGB(5, 5)))
        assertEquals(1, TimelineSession.timeline!!.tracks.size)
    }

    @Test
    fun aLockedTemplateIsAppliedOnlyAfterTheRewardAd() {
        waitFor { find<TemplateListFragment>() != null }
        val before = TimelineUpdateDispatcher.trackConfig
        tap(find<TemplateListFragment>()!!, 9)
        shadowOf(Looper.getMainLooper()).idle()
        val overlay = activity.findViewById<View>(R.id.cl_watch_ad)
        assertEquals(View.VISIBLE, overlay.visibility)
        assertSame(before, TimelineUpdateDispatcher.trackConfig)

        activity.findViewById<View>(R.id.iv_watch_video_ad).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TYPlaceholder.PLAY_MS))
        waitFor { TimelineUpdateDispatcher.trackConfig !== before }
        assertNotSame(before, TimelineUpdateDispatcher.trackConfig)
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun theSecondTemplatePickShowsTheSwitchInterstitial() {
        val ads = { ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, "Interstitial ad", View.FIND_VIEWS_WITH_TEXT) }.size }
        applyTemplate()
        assertEquals(0, ads())
        tap(find<TemplateListFragment>()!!, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ads())
    }

    @Test
    fun anotherPhotoReplacesThePhotoInTheAppliedTemplate() {
        val main = applyTemplate()
        val photo = File(activity.cacheDir, "second.png")
        ImageIO.write(BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).apply { setRGB(5, 5, 0x0000FF) }, "png", photo)
        val updates = mutableListOf<UpdateType>()
        TimelineUpdateDispatcher.addListener(object : TimelineUpdateListener {
            override fun onTimelineUpdated(updateDesc: UpdateDesc) { updates += updateDesc.updateType }
        })
        activity.showEditorWithMask(photo.path, null, Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888))
        waitFor { UpdateType.PortraitReplace in updates }
        val placed = ImageIO.read(File(main.buildResPath()!!))
        assertEquals(listOf(200, 100, 0xFF0000FF.toInt()), listOf(placed.width, placed.height, placed.getRGB(5, 5)))
    }

    @Test
    fun pickingABackgroundReplacesTheTemplateBackground() {
        val main = applyTemplate()
        val path = File(TimelineSession.timeline!!.findClipByName(main.skyClipName!!)!!.resource!!.path)
        val original = path.readBytes()
        find<MainPanelFragment>()!!.requireView().findViewById<View>(R.id.tabBg).performClick()
        var plain: BgListFragment? = null
        waitFor { plain = all(activity.supportFragmentManager).filterIsInstance<BgListFragment>().firstOrNull { it.arguments?.getString("category_type") == "plain" }; plain != null }
        tap(plain!!, 0)
        waitFor { !path.readBytes().contentEquals(original) }
        assertFalse(path.readBytes().contentEquals(original))
        val backup = path.parentFile!!.listFiles()!!.single { it.name.startsWith("bg_prefix_") }
        assertArrayEquals(original, backup.readBytes())
    }

    @Test
    fun anAlbumPhotoBecomesTheTemplateBackground() {
        EditorServices.init(DavinciOption().apply { imagePickerClass = ImagePickerHandler::class.java })
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val main = applyTemplate()
        val path = File(TimelineSession.timeline!!.findClipByName(main.skyClipName!!)!!.resource!!.path)
        val original = path.readBytes()
        find<MainPanelFragment>()!!.requireView().findViewById<View>(R.id.tabBg).performClick()
        var album: BgListFragment? = null
        waitFor { album = all(activity.supportFragmentManager).filterIsInstance<BgListFragment>().firstOrNull { it.arguments?.getString("category_type") == "localAlbum" }; album != null }
        tap(album!!, 0)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ResourceSelectorActivity::class.java.name, request.intent.component!!.className)
        assertArrayEquals(original, path.readBytes())
        val picked = File(activity.cacheDir, "album.png")
        ImageIO.write(BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB), "png", picked)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putExtra("select_result", arrayListOf(LocalResource.createImageTypeLocalResource(picked))))
        waitFor { !path.readBytes().contentEquals(original) }
        assertFalse(path.readBytes().contentEquals(original))
    }

    @Test
    fun pickingAFilterAddsItsTrack() {
        applyTemplate()
        find<MainPanelFragment>()!!.requireView().findViewById<View>(R.id.tabEffect).performClick()
        waitFor { find<EffectListFragment>() != null }
        tap(find<EffectListFragment>()!!, 0)
        waitFor { TimelineUpdateDispatcher.trackConfig!!.tracks.any { it.trackType == 4 } }
        assertEquals(2, TimelineSession.timeline!!.tracks.size)
        assertEquals(listOf(3, 4), TimelineUpdateDispatcher.trackConfig!!.tracks.map { it.trackType })
    }

    private val updates = mutableListOf<UpdateType>()

    /** Taps the AI effect at position (the local server's "ai" category) on an applied template; returns its main track. */
    private fun tapAiEffect(position: Int, until: UpdateType): TrackInfo {
        val main = applyTemplate()
        TimelineUpdateDispatcher.addListener(object : TimelineUpdateListener {
            override fun onTimelineUpdated(updateDesc: UpdateDesc) { updates += updateDesc.updateType }
        })
        find<MainPanelFragment>()!!.requireView().findViewById<View>(R.id.tabEffect).performClick()
        var ai: EffectListFragment? = null
        waitFor { ai = all(activity.supportFragmentManager).filterIsInstance<EffectListFragment>().firstOrNull { it.arguments?.getString("category_type") == "ai" }; ai != null }
        tap(ai!!, position)
        waitFor { until in updates || ShadowToast.getLatestToast() != null }
        return main
    }

    private fun rgbAt55(main: TrackInfo) = ImageIO.read(File(main.buildResPath()!!)).getRGB(5, 5) and 0xffffff

    @Test
    fun anAiEffectReplacesThePhotoWithTheServerResult() {
        val main = tapAiEffect(0, UpdateType.PortraitReplace)
        assertTrue(UpdateType.PortraitReplace in updates)
        assertEquals(0x00ffff, rgbAt55(main))
    }

    @Test
    fun anEmbeddedAiEffectTakesTheServerResult() {
        val main = tapAiEffect(1, UpdateType.EffectAddDo)
        assertTrue(UpdateType.EffectAddDo in updates)
        assertEquals(0x00ffff, rgbAt55(main))
    }

    @Test
    fun anEmbeddedAiFilterTakesTheServerResultAndAddsItsTrack() {
        val main = tapAiEffect(3, UpdateType.EffectAddDo)
        assertEquals(listOf(3, 4), TimelineUpdateDispatcher.trackConfig!!.tracks.map { it.trackType })
        assertEquals(0x00ffff, rgbAt55(main))
    }

    @Test
    fun aFaceAiEffectFailsOnAPhotoWithoutAFaceAndTakesTheServerResultWithOne() {
        val main = tapAiEffect(2, UpdateType.PortraitReplace)
        assertEquals("Cannot detect face,please choose a photo with clear face", ShadowToast.getTextOfLatestToast())
        assertEquals(0xff0000, rgbAt55(main))
        assertFalse(UpdateType.PortraitReplace in updates)

        // The same effect on a photo with a skin-coloured face: the server's result (posterised) replaces it.
        val face = File(activity.cacheDir, "face.png")
        ImageIO.write(BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().apply { color = Color(0xe0ac8a); fillOval(100, 100, 100, 140) }
            setRGB(5, 5, 0xFF0000)
        }, "png", face)
        activity.showEditorWithMask(face.path, null, Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888))
        waitFor { UpdateType.PortraitReplace in updates }
        updates.clear()
        tap(all(activity.supportFragmentManager).filterIsInstance<EffectListFragment>().first { it.arguments?.getString("category_type") == "ai" }, 2)
        waitFor { UpdateType.PortraitReplace in updates }
        assertEquals(0xc00000, rgbAt55(main))
    }
}
