/*
 * Ad event listener that logs load, open, close and show-failure events under the
 * PushShowAdManager tag and reports opened ads to PushAdState.
 */
package app.ad

import adcallback.AdCallback
import tv.athena.klog.api.KLog

class PushAdListener : AdCallback {


    override fun onAdLoaded(adId: String?) {
        KLog.d("PushShowAdManager", "onAdLoaded----ad---$adId")
    }


    /**
     * Opening an ad passes false to PushAdState.setAdShowing.
     */
    override fun onAdOpened(adId: String?) {
        KLog.d("PushShowAdManager", "onAdOpened----ad---$adId")
        PushAdState.setAdShowing(false)
    }

    override fun onAdClosed(adId: String?) {
        KLog.d("PushShowAdManager", "onClosed----ad---$adId")
    }

    override fun onAdLoadFailed(adId: String?, errorCode: String, reqId: String?) {

    }

    override fun onAdFailedToShow(adId: String?, errorCode: String) {
        KLog.d("PushShowAdManager", "onAdFailedToShow----errorMessage---$adId")
    }
}
