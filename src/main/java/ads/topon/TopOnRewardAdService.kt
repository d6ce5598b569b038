/*
 * Delegates reward ad loading and showing to RewardAdManager through two loadAd overloads: one
 * takes Boolean and load or fail lambdas, the other a RewardAdCallback.
 */
package ads.topon

import android.app.Activity
import com.dralavo.toponads.util.RewardAdManager
import adcallback.RewardAdCallback
import reward.RewardAdService
import annotation.source.AdTracker

internal class TopOnRewardAdService : RewardAdService {

    override fun loadAd(
        activity: Activity?,
        placementId: String?,
        callback: ((Boolean) -> Unit)?,
        onLoaded: (() -> Unit)?,
        onFailed: (() -> Unit)?
    ) {

        RewardAdManager.loadAd(activity, placementId, callback, onLoaded, onFailed)
    }

    override fun showAd(activity: Activity?, placementId: String?) {

        RewardAdManager.showAd(activity, placementId)
    }

    /**
     * This overload preloads and records the request with AdTracker, while the lambda overload
     * calls loadAd instead and is not tracked.
     */
    override fun loadAd(activity: Activity?, placementId: String, callback: RewardAdCallback?) {
        RewardAdManager.preloadAd(activity, placementId, callback)
        AdTracker.trackRequest(placementId)
    }

}
