/*
 * Sends ad analytics events to the shared stats dispatcher and supplies a table that maps each
 * configured ad unit ID to a readable placement name. The table is built once, in the constructor,
 * from whatever IDs AdIdManager returns at that moment, and report itself does not consult it.
 */
package com.ai.piccut.ad

import app.ad.AdIdManager
import annotation.source.AnalyticsSink
import app.stats.StatsDispatcher
import tv.athena.klog.api.KLog

class AdStatisticsReporter : AnalyticsSink {

    override fun report(key: String, reportMap: HashMap<String, String?>) {
        // Only the map's size is logged, not its contents.
        KLog.i("AdStatisticsEvent", "firebaseReport  reportMap---${reportMap.size}")
        // If no dispatcher instance exists, the event is dropped without an error.
        StatsDispatcher.getInstance()
            ?.onEventWithMap(key, "AdStatisticsEvent", reportMap)
    }

    private val keys: HashMap<String, String> = HashMap()

    /**
     * Callers receive the same mutable map the constructor filled.
     */
    override fun getKeys(): HashMap<String, String> = keys

    /**
     * An ID is skipped when it is null or when the whole ID set is null. If two placements share
     * one ID, the later label wins; for example, equal app-open and push IDs would leave a single
     * entry reading AdPush.
     */
    init {
        AdIdManager.getAdIds()?.appOpenAdId?.let {
            keys[it] = "AdAppOpen"
        }
        AdIdManager.getAdIds()?.pushInterstitialAdId?.let {
            keys[it] = "AdPush"
        }
        AdIdManager.getAdIds()?.homePageBannerAdId?.let {
            keys[it] = "AdHomePageBanner"
        }
        AdIdManager.getAdIds()?.selectImageBannerAdId?.let {
            keys[it] = "AdSelectImageBanner"
        }
        AdIdManager.getAdIds()?.cropImageBannerAdId?.let {
            keys[it] = "AdCropImageBanner"
        }
        AdIdManager.getAdIds()?.selectImageInterstitialAdId?.let {
            keys[it] = "AdSelectImageInterstitial"
        }
        AdIdManager.getAdIds()?.makeInterstitialAdId?.let {
            keys[it] = "AdMakeInterstitial"
        }
        AdIdManager.getAdIds()?.switchInterstitialAdId?.let {
            keys[it] = "AdSwitchInterstitial"
        }
        AdIdManager.getAdIds()?.noWatermarkRewardAdId?.let {
            keys[it] = "AdNoWatermarkReward"
        }
        AdIdManager.getAdIds()?.materialLockRewardAdId?.let {
            keys[it] = "AdMaterialLockReward"
        }
        AdIdManager.getAdIds()?.materialLockForPreloadRewardAdId?.let {
            keys[it] = "AdForPreloadRewardAdId"
        }
        AdIdManager.getAdIds()?.homePageNativeAdId?.let {
            keys[it] = "AdHomePageNative"
        }
        AdIdManager.getAdIds()?.editExitNativeAdId?.let {
            keys[it] = "AdEditExitNative"
        }
        AdIdManager.getAdIds()?.homePageExitNativeAdId?.let {
            keys[it] = "AdHomePageExitNative"
        }
    }

    companion object
}
