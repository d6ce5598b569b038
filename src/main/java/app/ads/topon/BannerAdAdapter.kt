/*
 * Wraps a TopOn banner view behind AdBannerView; createAdView builds and keeps the view, and the
 * lifecycle calls forward to it, doing nothing before createAdView runs.
 */
package app.ads.topon

import android.content.Context
import android.view.View
import com.dralavo.toponads.widget.TopOnBannerWrapperAdView
import adloader.AdBannerView

class BannerAdAdapter : AdBannerView {

    var bannerView: TopOnBannerWrapperAdView? = null

    override fun createAdView(context: Context, scrOrientation: Int, mOrientation: Int, adId: String, mCallback: ((Boolean) -> Unit)?): View? {
        // Orientations and callback are not passed to this view.
        bannerView = TopOnBannerWrapperAdView(context, adId)
        return bannerView
    }

    override fun destroy() {
        bannerView?.destroy()
    }

    override fun loadAd() {
        bannerView?.loadAd()
    }

    override fun pause() {
        bannerView?.pause()
    }

    override fun resume() {
        bannerView?.resume()
    }
}
