package ads.topon

import interstitial.AdCallback

/**
 * Reports a success or failure result to the optional lambda; show and click events are ignored.
 */
class NativeAdLoadCallback : AdCallback {
    var callback: ((Boolean) -> Unit)? = null
    override fun onLoadSuccess(placementId: String?) {
        // A success with a null placement id is dropped, so the callback never gets true in that
        // case.
        if (placementId != null) {
            callback?.invoke(true)
        }
    }

    override fun onLoadFailed(placementId: String?, error: String, errorMsg: String?) {
        callback?.invoke(false)
    }

    override fun onAdShown(placementId: String?) {
    }

    override fun onAdClicked(placementId: String?) {
    }

    override fun onAdShowFailed(placementId: String?, errorMsg: String) {
    }

}
