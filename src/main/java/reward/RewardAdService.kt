package reward

import adcallback.RewardAdCallback
import android.app.Activity

/**
 * Rewarded videos by placement id.
 */
interface RewardAdService {
    /** Loads, then shows at once: loaded reports the load, onRewarded and onClosed the play. */
    fun loadAd(
        activity: Activity?,
        placementId: String?,
        loaded: ((Boolean) -> Unit)?,
        onRewarded: (() -> Unit)?,
        onClosed: (() -> Unit)?
    )

    /** Loads (or reuses a loaded) ad and reports to the callback. */
    fun loadAd(activity: Activity?, placementId: String, callback: RewardAdCallback?)

    /** Shows a loaded ad. */
    fun showAd(activity: Activity?, placementId: String?)
}
