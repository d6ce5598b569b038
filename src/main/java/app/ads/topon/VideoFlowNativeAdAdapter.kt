/*
 * Wraps a TopOn video flow native view behind AdBannerView; createAdView builds and keeps it, and
 * loadAd, pause, resume and destroy forward to it, doing nothing before createAdView runs.
 */
package app.ads.topon

import android.content.Context
import android.view.View
import com.dralavo.toponads.widget.TopOnVideoFlowNativeUnifiedView
import adloader.AdBannerView

class VideoFlowNativeAdAdapter : AdBannerView {

    var videoFlowView: TopOnVideoFlowNativeUnifiedView? = null

    override fun createAdView(context: Context, scrOrientation: Int, mOrientation: Int, adId: String, mCallback: ((Boolean) -> Unit)?): View? {
        // Orientations and ad id pass through; the callback is not used.
        videoFlowView = TopOnVideoFlowNativeUnifiedView(context, scrOrientation, mOrientation, adId)
        return videoFlowView
    }

    override fun destroy() {
        videoFlowView?.destroy()
    }

    override fun loadAd() {
        videoFlowView?.loadAd()
    }

    override fun pause() {
        videoFlowView?.pause()
    }

    override fun resume() {
        videoFlowView?.resume()
    }
}
