/*
 * Notified by TopOnOpenAdHelper.showOpenAd when an open ad shows, fails or closes.
 */
package app.ad

interface OpenAdCallback {

    fun onAdShown()

    fun onAdDismissed()

    fun onAdFailed()

}
