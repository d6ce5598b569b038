package seriesad

import android.app.Activity
import adcallback.AdCallback
import adcore.AdManager
import app.ad.AdIdManager
import app.ad.TopOnOpenAdHelper
import com.dralavo.commonutil.util.PreferenceUtil

/**
 * The "series" ads: after an interstitial, either a second interstitial or the app-open ad,
 * as the remote switches (stored by registerAdConfigKeys) say. The debug screen's "ignore ad
 * config" switch turns every series off.
 */
object SeriesAdManager {
    private val seriesOpenAd by lazy { TopOnOpenAdHelper(AdIdManager.getAdIds()?.selectOpenAdId) }

    fun isEnabled(key: String): Boolean =
        !PreferenceUtil.getBoolean("key_is_ignore_ad_config", false) && PreferenceUtil.getBoolean(key, false)

    /** The open ad that follows an interstitial. */
    fun getOpenAdHelper(): TopOnOpenAdHelper = seriesOpenAd

    /** Loads (or reuses) the series interstitial. */
    fun load(adId: String, callback: AdCallback?) {
        AdManager.getInstance().getAdService()?.interstitialAdService()?.load(adId, callback)
    }

    fun isReady(adId: String): Boolean =
        AdManager.getInstance().getAdService()?.interstitialAdService()?.isReady(adId) == true

    fun show(activity: Activity?, adId: String) {
        AdManager.getInstance().getAdService()?.interstitialAdService()?.show(activity, adId)
    }
}
