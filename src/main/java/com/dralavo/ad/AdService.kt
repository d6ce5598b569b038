/*
 * Declares what an ad backend provides: an SDK availability check, config loading, reward,
 * interstitial and app-open services that may be null, factories for banner and native ad views,
 * and native ad preloading by id. @Keep stops code shrinking from removing or renaming it.
 */
package com.dralavo.ad

import adcore.AdConfig
import adloader.AdBannerView
import androidx.annotation.Keep
import app.storage.FileStore
import interstitial.InterstitialAdService
import reward.RewardAdService

@Keep
interface AdService {

    /**
     * 检查广告sdk
     */
    fun isNativeAdsAvailable(): Boolean

    /**
     * 加载广告配置
     */
    fun init(adConfigData: AdConfig, printLog: Boolean?)

    fun rewardAdService(): RewardAdService?

    fun interstitialAdService(): InterstitialAdService?

    fun appOpenAdService(): FileStore?

    fun createDialogNativeUnifiedAdLoader(): AdBannerView

    fun createNativeBannerUnifiedAdLoader(): AdBannerView

    fun createBannerAdLoader(): AdBannerView

    fun createFlowNativeUnifiedViewLoader(): AdBannerView

    fun createVideoFlowNativeUnifiedAdLoader(): AdBannerView

    fun preLoadNativeAd(adId: String)
}
