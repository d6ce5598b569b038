/*
 * Passes interstitial calls straight to InterstitialAdManager, and only the plain load also
 * records the request with AdTracker.
 */
package ads.topon

import android.app.Activity
import com.dralavo.toponads.util.InterstitialAdManager
import adcallback.AdCallback
import interstitial.InterstitialAdService
import annotation.source.AdTracker

internal class TopOnInterstitialAdService : InterstitialAdService {
    override fun show(activity: Activity?, adId: String?) {

        InterstitialAdManager.showInterstitial(activity, adId)
    }

    override fun load(placementId: String, callback: AdCallback?) {

        // Preload takes no activity, and the request is recorded right after the load starts,
        // whether or not it later succeeds.
        InterstitialAdManager.preloadInterstitial(placementId, callback)
        AdTracker.trackRequest(placementId)
    }

    override fun loadWithActivity(
        activity: Activity?,
        placementId: String?,
        callback: AdCallback?
    ) {

        InterstitialAdManager.loadInterstitial(activity, placementId, callback)
    }

    override fun isReady(placementId: String): Boolean {

        // Readiness comes only from the manager's loaded state for this placement.
        return InterstitialAdManager.isLoaded(placementId)
    }

    override fun release(placementId: String) {

    }
}
