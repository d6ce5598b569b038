package adcallback

/**
 * Events of one full-screen ad (interstitial), by placement id.
 */
interface AdCallback {
    fun onAdLoaded(adId: String?)

    fun onAdLoadFailed(adId: String?, errorCode: String, errorMsg: String?)

    fun onAdOpened(adId: String?)

    fun onAdClosed(adId: String?)

    fun onAdFailedToShow(adId: String?, errorCode: String)
}
