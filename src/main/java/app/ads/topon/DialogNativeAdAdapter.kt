/*
 * Wraps a TopOn dialog native view behind AdBannerView; createAdView builds and keeps it, and
 * loadAd, pause, resume and destroy forward to it, doing nothing before createAdView runs.
 */
package app.ads.topon

import android.content.Context
import android.view.View
import com.dralavo.toponads.widget.TopOnDialogNativeUnifiedView
import adloader.AdBannerView

class DialogNativeAdAdapter : AdBannerView {

    var dialogView: TopOnDialogNativeUnifiedView? = null

    override fun createAdView(context: Context, scrOrientation: Int, mOrientation: Int, adId: String, mCallback: ((Boolean) -> Unit)?): View? {
        // All five arguments, including the callback, pass straight to the view.
        dialogView = TopOnDialogNativeUnifiedView(context, scrOrientation, mOrientation, adId, mCallback)
        return dialogView
    }

    override fun destroy() {
        dialogView?.destroy()
    }

    override fun loadAd() {
        dialogView?.loadAd()
    }

    override fun pause() {
        dialogView?.pause()
    }

    override fun resume() {
        dialogView?.resume()
    }
}
