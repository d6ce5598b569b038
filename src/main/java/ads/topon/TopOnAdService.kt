/*
 * Implements AdService for one ad network. The app-open, interstitial and reward services are
 * created lazily and cached, while every banner or native loader call builds a new adapter. init
 * starts the SDKs from an AdConfig and then stores that config in AdConfigHolder.
 */
package ads.topon

import adcore.AdConfig
import adcore.AdConfigHolder
import adloader.AdBannerView
import android.app.Application
import app.storage.FileStore
import com.facebook.stetho.Stetho
import com.google.android.gms.ads.MobileAds
import com.dralavo.ad.AdService
import com.dralavo.toponads.util.TopOnAppOpenManager
import com.drarorex.core.api.TYSDK
import interstitial.InterstitialAdService
import app.ads.topon.BannerAdAdapter
import app.ads.topon.DialogNativeAdAdapter
import app.ads.topon.FlowNativeAdAdapter
import app.ads.topon.NativeBannerAdAdapter
import app.ads.topon.VideoFlowNativeAdAdapter
import reward.RewardAdService

class TopOnAdService : AdService {

    companion object

    private var appOpenService: FileStore? = null
    fun createAppOpenService(): FileStore {
        return TopOnAppOpenAdService()
    }

    override fun appOpenAdService(): FileStore? {
        // The first call creates the service and stores it, and later calls return that same
        // instance; the interstitial and reward getters follow the same pattern.
        return appOpenService ?: createAppOpenService().also { appOpenService = it }
    }

    private var interstitialService: InterstitialAdService? = null
    fun createInterstitialService(): InterstitialAdService {
        return TopOnInterstitialAdService()
    }

    override fun interstitialAdService(): InterstitialAdService? {
        return interstitialService ?: createInterstitialService().also { interstitialService = it }
    }


    private var rewardService: RewardAdService? = null
    fun createRewardService(): RewardAdService {
        return TopOnRewardAdService()
    }

    override fun rewardAdService(): RewardAdService? {
        return rewardService ?: createRewardService().also { rewardService = it }
    }

    /**
     * Unlike the cached services, each loader call returns a fresh adapter, so the caller owns
     * every instance it gets.
     */
    override fun createBannerAdLoader(): AdBannerView {
        return BannerAdAdapter()
    }

    override fun createDialogNativeUnifiedAdLoader(): AdBannerView {
        return DialogNativeAdAdapter()
    }

    override fun createFlowNativeUnifiedViewLoader(): AdBannerView {
        return FlowNativeAdAdapter()
    }

    override fun createNativeBannerUnifiedAdLoader(): AdBannerView {
        return NativeBannerAdAdapter()
    }

    override fun createVideoFlowNativeUnifiedAdLoader(): AdBannerView {
        return VideoFlowNativeAdAdapter()
    }

    override fun init(
        config: AdConfig,
        debug: Boolean?
    ) {
        // Without a context nothing is initialized and the config is not stored.
        val context = config.context ?: return
        // The app-open manager is initialized only when the context is the Application itself; any
        // other context skips it, but the rest of init still runs.
        if (context is Application) {
            TopOnAppOpenManager.instance.init(context)
        }

        Stetho.initializeWithDefaults(context)
        // A null debug flag leaves the SDK's network-log setting untouched.
        debug ?.let {
            TYSDK.setNetworkLogDebug(it)
        }
        TYSDK.integrationChecking(context)
        TYSDK.setChannel("demoapp")
        TYSDK.setSubChannel("demoappSub")
        // The SDK starts after integration checking and channel setup, using the app id and app
        // key from the config.
        TYSDK.init(context, config.appId, config.appKey)
        MobileAds.initialize(context)

        AdConfigHolder.setConfig(config)
    }

    override fun isNativeAdsAvailable(): Boolean {
        return com.dralavo.toponads.util.AdsCacheManager.hasAd("")
    }

    override fun preLoadNativeAd(adId: String) {
        com.dralavo.toponads.util.AdsCacheManager.loadAd(adId)
    }

}
