/*
 * Turns ad load results into one Boolean callback: true on load, false on failure, with the other
 * ad events ignored.
 */
package ads.topon

import adcallback.AdCallback

class NativeAdLoadCallback : AdCallback {
    var callback: ((Boolean) -> Unit)? = null
    override fun onAdLoaded(placementId: String?) {
        // A load reported with a null placement id invokes nothing.
        if (placementId != null) {
            callback?.invoke(true)
        }
    }

    override fun onAdLoadFailed(placementId: String?, error: String, errorMsg: String?) {
        callback?.invoke(false)
    }

    override fun onAdOpened(placementId: String?) {
    }

    override fun onAdClosed(placementId: String?) {
    }

    override fun onAdFailedToShow(placementId: String?, errorMsg: String) {
    }

}
