/*
 * Wraps a TopOn native banner view behind AdBannerView; createAdView builds and keeps it, and
 * loadAd, pause, resume and destroy forward to it, doing nothing before createAdView runs.
 */
package app.ads.topon

import android.content.Context
import android.view.View
import com.dralavo.toponads.widget.TopOnNativeBannerUnifiedView
import adloader.AdBannerView

class NativeBannerAdAdapter : AdBannerView {

    var nativeBannerView: TopOnNativeBannerUnifiedView? = null

    override fun createAdView(context: Context, scrOrientation: Int, mOrientation: Int, adId: String, mCallback: ((Boolean) -> Unit)?): View? {
        // Orientations and ad id pass through; the callback is not used.
        nativeBannerView = TopOnNativeBannerUnifiedView(context, scrOrientation, mOrientation, adId)
        return nativeBannerView
    }

    override fun destroy() {
        nativeBannerView?.destroy()
    }

    override fun loadAd() {
        nativeBannerView?.loadAd()
    }

    override fun pause() {
        nativeBannerView?.pause()
    }

    override fun resume() {
        nativeBannerView?.resume()
    }
}
