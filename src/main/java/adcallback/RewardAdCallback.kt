package adcallback

/**
 * Events of one rewarded video, by placement id.
 */
interface RewardAdCallback {
    fun onLoaded(adId: String?)

    fun onLoadError(adId: String?, errorCode: String, message: String?)

    fun onPlayStart(adId: String?)

    fun onPlayError(adId: String?, message: String?, errorCode: String)

    fun onClosed(adId: String?)

    fun onRewarded(adId: String?)
}
