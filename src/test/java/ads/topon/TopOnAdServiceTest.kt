package ads.topon

import adcallback.AdCallback
import adcore.AdManager
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.stats.StatsDispatcher
import app.stats.StatsListener
import app.storage.StoreCallback
import com.ai.piccut.ad.TopOnAdConfig
import com.dralavo.commonutil.util.PreferenceUtil
import com.dralavo.ad.AdService
import com.drarorex.core.api.TYPlaceholder
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TopOnAdServiceTest {
    private val events = mutableListOf<String>()
    private lateinit var service: AdService
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        reports.clear()
        val app = RuntimeEnvironment.getApplication()
        AdManager.getInstance().registerService(TopOnAdService::class.java)
        service = AdManager.getInstance().getAdService()!!
        PreferenceUtil.init(app)
        StatsDispatcher.getInstance().registerListener(StatsListener::class.java, stats)
        service.init(TopOnAdConfig(app), false)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun interstitialLoadsShowsAndCloses() {
        val interstitials = service.interstitialAdService()!!
        interstitials.loadWithActivity(activity, "inter", recorder)
        idle()
        assertEquals(listOf("loaded inter", "opened inter"), events)
        clickButton("Close")
        assertEquals("closed inter", events.last())
        assertFalse(interstitials.isReady("inter"))
        assertTrue(reports.containsAll(listOf("AdRequestResult inter", "AdShow inter")))
    }

    @Test
    fun rewardedVideoRewardsBeforeItCloses() {
        service.rewardAdService()!!.loadAd(activity, "reward", { events += "loaded $it" },
            { events += "rewarded" }, { events += "closed" })
        idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        clickButton("Close")
        assertEquals(listOf("loaded true", "rewarded", "closed"), events)
    }

    @Test
    fun appOpenAdLoadsShowsAndDismissesItself() {
        val openAds = service.appOpenAdService()!!
        openAds.ensureDirectory("open")
        idle()
        assertTrue(openAds.fileExists("open"))
        openAds.fetchFile("open", object : StoreCallback {
            override fun onReady() { events += "shown" }
            override fun onCancel() { events += "dismissed" }
            override fun onResult(targetPath: String, customParam: String) { events += "failed" }
        })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf("shown", "dismissed"), events)
        assertFalse(openAds.fileExists("open"))
    }

    @Test
    fun bannerFillsAfterTheFirstLayout() {
        val loader = service.createBannerAdLoader()
        val banner = loader.createAdView(activity, -1, -2, "banner")!!
        activity.setContentView(banner)
        loader.loadAd()
        idle()
        assertEquals(View.VISIBLE, banner.visibility)
        assertTrue(texts(banner).contains("Ad"))
        assertTrue(reports.containsAll(listOf("AdRequest banner", "AdRequestResult banner", "AdShow banner")))
    }

    @Test
    fun dialogAndFeedNativeAdsRenderThePlaceholder() {
        val root = FrameLayout(activity)
        activity.setContentView(root)
        val loaders = listOf(service.createDialogNativeUnifiedAdLoader(), service.createFlowNativeUnifiedViewLoader())
        loaders.forEach { loader ->
            root.addView(loader.createAdView(activity, adId = "native") { events += "filled $it" })
            loader.loadAd()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TYPlaceholder.LOAD_MS))
        assertEquals(listOf("filled true", "filled true"), events)
        (0 until root.childCount).forEach { assertTrue(texts(root.getChildAt(it)).containsAll(listOf("Sponsored", "Open", "Ad"))) }
    }

    private val recorder = object : AdCallback {
        override fun onAdLoaded(adId: String?) { events += "loaded $adId" }
        override fun onAdLoadFailed(adId: String?, errorCode: String, errorMsg: String?) { events += "failed $adId" }
        override fun onAdOpened(adId: String?) { events += "opened $adId" }
        override fun onAdClosed(adId: String?) { events += "closed $adId" }
        override fun onAdFailedToShow(adId: String?, errorCode: String) { events += "show failed $adId" }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun clickButton(text: String) {
        views(activity.window.decorView).filterIsInstance<Button>().last { it.text == text }.performClick()
        idle()
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun texts(v: View) = views(v).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    companion object {
        /** The ad statistics as they reach the app's statistics: event and ad id. */
        val reports = mutableListOf<String>()
        private val stats = object : StatsListener {
            override fun onEvent(eventId: String) {}
            override fun onEventWithLabel(eventId: String, label: String) { reports += "$eventId $label" }
            override fun onEventWithMap(eventId: String, label: String, params: HashMap<String, String>) {
                if (label == "AdStatisticsEvent") reports += "$eventId ${params["key4"]}"
            }
            override fun onPause(context: Context) {}
            override fun onResume(context: Context) {}
        }
    }
}
