/*
 * Wraps a TopOn flow native view behind AdBannerView and logs creation and loading; createAdView
 * builds and keeps the view, and the lifecycle calls forward to it, doing nothing before
 * createAdView runs.
 */
package app.ads.topon

import android.content.Context
import android.view.View
import com.dralavo.toponads.widget.TopOnFlowNativeUnifiedView
import adloader.AdBannerView
import ads.topon.LogDelegate

class FlowNativeAdAdapter : AdBannerView {

    companion object {
        private const val TAG = "TopOnFlowNativeAdLoader"
    }

    var flowView: TopOnFlowNativeUnifiedView? = null

    override fun createAdView(context: Context, scrOrientation: Int, mOrientation: Int, adId: String, mCallback: ((Boolean) -> Unit)?): View? {
        flowView = TopOnFlowNativeUnifiedView(context, scrOrientation, mOrientation, adId, mCallback)
        // Logs both this adapter and the new view so their pairing can be traced.
        LogDelegate.instance.info(TAG, "createAdView == ${this} loadAd,  nativeFlow $flowView")
        return flowView
    }

    override fun destroy() {
        flowView?.destroy()
    }

    override fun loadAd() {
        flowView?.loadAd()
        // Runs even when flowView is null.
        LogDelegate.instance.info(TAG, "loadAd == ${this} loadAd,  nativeFlow $flowView")
    }

    override fun pause() {
        flowView?.pause()
    }

    override fun resume() {
        flowView?.resume()
    }
}
