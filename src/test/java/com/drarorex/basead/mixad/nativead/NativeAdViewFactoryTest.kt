package com.drarorex.basead.mixad.nativead

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.drarorex.basead.mixad.MixAdManager
import com.drarorex.basead.ui.BaseATActivity
import com.drarorex.basead.ui.MuteImageView
import com.drarorex.basead.ui.ThirdPartyHalfScreenATView
import com.drarorex.core.api.BaseAd
import com.drarorex.core.api.TYNativeAdCustomRender
import com.drarorex.core.api.TYNetworkConfirmInfo
import com.drarorex.core.api.TYShakeViewListener
import com.drarorex.core.basead.params.AdShowParams
import com.drarorex.core.common.entity.AdConfig
import com.drarorex.core.common.entity.AdSource
import com.drarorex.core.common.entity.DataInfo
import com.drarorex.core.common.entity.setting.CustomRenderSetting
import com.drarorex.core.common.mix.nativead.render.MixAdEventListener
import com.drarorex.core.common.mix.nativead.render.MixAdViewFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NativeAdViewFactoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val mediaView = View(context)
    private val mutes = mutableListOf<Boolean>()
    private val videoAd = object : BaseAd() {
        override fun getShakeView(width: Int, height: Int, listener: TYShakeViewListener?): View? = null
        override fun getAdMediaView() = mediaView
        override fun getAdType() = "1"
        override fun getVideoDuration() = 15.0
        override fun setVideoMute(mute: Boolean) {
            mutes += mute
        }
    }
    private val events = object : MixAdEventListener {
        override fun onAdImpression() {}
        override fun onAdClick(view: View?) {}
        override fun onAdClose() {}
        override fun onVideoStart() {}
        override fun onVideoEnd() {}
        override fun onDeeplinkCallback(isSuccess: Boolean) {}
        override fun onDownloadConfirm(context: Context?, info: TYNetworkConfirmInfo?) {}
        override fun onShowFailed(code: String?, desc: String?) {}
    }

    private fun request(setting: CustomRenderSetting, render: TYNativeAdCustomRender?): MixAdViewFactory.RenderRequest {
        val factory = MixAdManager.getInstance().adapterFactory
        val info = factory.createNativeAdInfo(context, "mix_1", AdSource(videoAd, null), render)
        val config = AdConfig().apply { adFormat = 3; networkFirmId = 8; adapterSetting = setting }
        return MixAdViewFactory.RenderRequest(context, "app_1", config, DataInfo(), info, events, 0, false)
    }

    private fun descendants(view: View): Sequence<View> = sequenceOf(view) +
        ((view as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { descendants(g.getChildAt(it)) } } ?: emptySequence())

    @Test
    fun rendersMixedVideoAdAsHalfScreenViewWithMediaControls() {
        val request = request(CustomRenderSetting().apply { nativePresentType = 2 }, null)
        val view = MixAdManager.getInstance().adapterFactory.createAdView(request) as ThirdPartyHalfScreenATView
        view.init()

        assertTrue(generateSequence(mediaView.parent) { it.parent }.any { it === view })
        descendants(view).filterIsInstance<MuteImageView>().single().performClick()
        (request.nativeAdInfo as NativeAdInfoImpl).adController.setVideoMute(false)
        assertEquals(listOf(true, false), mutes)
    }

    @Test
    fun showAdKeepsTheRequestAndStartsTheAdPageWithTheAppsOwnView() {
        val ownView = View(context)
        val request = request(CustomRenderSetting().apply { showSkipBtn = false }, TYNativeAdCustomRender { _, _ -> ownView })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val params = AdShowParams().apply { placementId = "mix_1" }

        MixAdManager.getInstance().adapterFactory.showAd(activity, params, request)

        assertSame(ownView, request.mediationView)
        assertTrue(params.useMediationView)
        assertEquals(BaseATActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertSame(request, MixAdManager.getInstance().removeLoadCallback("mix_1"))
    }
}
