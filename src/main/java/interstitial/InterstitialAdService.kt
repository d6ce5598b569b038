package interstitial

import adcallback.AdCallback
import android.app.Activity

/**
 * Interstitial ads by placement id.
 */
interface InterstitialAdService {
    /** Shows a loaded ad over the activity. */
    fun show(activity: Activity?, adId: String?)

    /** Loads (or reuses a loaded) ad and reports to the callback. */
    fun load(placementId: String, callback: AdCallback?)

    /** Loads and shows as soon as it is loaded. */
    fun loadWithActivity(activity: Activity?, placementId: String?, callback: AdCallback?)

    fun isReady(placementId: String): Boolean

    fun release(placementId: String)
}
