package adloader

import android.content.Context
import android.view.View

/**
 * An ad slot view (banner or native): created once, then loaded, paused, resumed and destroyed
 * with its screen. The callback hears whether a load filled.
 */
interface AdBannerView {
    fun createAdView(
        context: Context,
        width: Int = -1,
        height: Int = -1,
        adId: String,
        callback: ((Boolean) -> Unit)? = null
    ): View?

    fun loadAd()

    fun pause()

    fun resume()

    fun destroy()
}
