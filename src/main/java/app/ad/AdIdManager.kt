/*
 * Chooses which GpAdIds set the app's ads use. It prefers a remote-config object picked by the
 * saved ad platform, and falls back to a set parsed from an embedded JSON literal in the init
 * block. The init block fills defaultAdIds once, when the object is first touched. getAdIds reads
 * the platform preference on every call, so a changed preference applies to the next lookup.
 * Setting enabled to false makes getAdIds return null whatever the config holds.
 */
package app.ad

import android.text.TextUtils
import app.json.JsonSerializer
import com.ad.admob.R
import com.ad.topon.GpAdIds
import com.dralavo.commonutil.util.SharedPrefUtils
import com.dralavo.config.RemoteConfigCenter

/**
 * 广告单元id管理
 */
object AdIdManager {
    /**
     * 是否开启广告
     */
    var enabled = true

    /**
     * 内置配置
     */
    var defaultAdIds: GpAdIds? = null

    init {
        try {
            val value: String? =
                "{\"appOpenAdId\":\"APP_OPEN_AD_ID\",\"selectOpenAdId\":\"SELECT_OPEN_AD_ID\",\"selectImageBannerAdId\":\"SELECT_IMAGE_BANNER_AD_ID\",\"cropImageBannerAdId\":\"CROP_IMAGE_BANNER_AD_ID\",\"homePageBannerAdId\":\"HOME_PAGE_BANNER_AD_ID\",\"selectImageInterstitialAdId\":\"SELECT_IMAGE_INTERSTITIAL_AD_ID\",\"selectImageInterstitialAdId_1\":\"SELECT_IMAGE_INTERSTITIAL_AD_ID_1\",\"makeInterstitialAdId\":\"MAKE_INTERSTITIAL_AD_ID\",\"makeInterstitialAdId_1\":\"MAKE_INTERSTITIAL_AD_ID_1\",\"switchInterstitialAdId\":\"SWITCH_INTERSTITIAL_AD_ID\",\"switchInterstitialAdId_1\":\"SWITCH_INTERSTITIAL_AD_ID_1\",\"switchBgInterstitialAdId\":\"SWITCH_BG_INTERSTITIAL_AD_ID\",\"switchBgInterstitialAdId_1\":\"SWITCH_BG_INTERSTITIAL_AD_ID_1\",\"switchEffectInterstitialAdId\":\"SWITCH_EFFECT_INTERSTITIAL_AD_ID\",\"homePageNativeAdId\":\"HOME_PAGE_NATIVE_AD_ID\",\"homePageNativeAdList\":[\"HOME_PAGE_NATIVE_AD_ID_1\", \"HOME_PAGE_NATIVE_AD_ID_2\", \"HOME_PAGE_NATIVE_AD_ID_3\"],\"editExitNativeAdId\":\"EDIT_EXIT_NATIVE_AD_ID\",\"homePageExitNativeAdId\":\"HOME_PAGE_EXIT_NATIVE_AD_ID\",\"noWatermarkRewardAdId\":\"NO_WATERMARK_REWARD_AD_ID\",\"materialLockRewardAdId\":\"MATERIAL_LOCK_REWARD_AD_ID\",\"mainMaterialLockRewardAdId\":\"MAIN_MATERIAL_LOCK_REWARD_AD_ID\",\"materialLockForPreloadRewardAdId\":\"MATERIAL_LOCK_FOR_PRELOAD_REWARD_AD_ID\"}"
            if (!TextUtils.isEmpty(value)) {
                // A parse failure is only printed, which leaves defaultAdIds null, so getAdIds can
                // return null when remote config also yields nothing.
                try {
                    defaultAdIds = JsonSerializer.gson.fromJson(value, GpAdIds::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 从内置中加载配置
     */
    fun loadDefaultAdIds() {
        try {
            val value: String? = null
            if (!TextUtils.isEmpty(value)) {
                try {
                    defaultAdIds = JsonSerializer.gson.fromJson(value, GpAdIds::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null when ads are disabled. An empty or missing platform preference counts as "GP",
     * and only "FB" reads the fbAdmobIds key. Every other value reads toponAdIds; for example,
     * preference "XY" gives the toponAdIds object, or defaultAdIds if that key yields null.
     */
    fun getAdIds(): GpAdIds? {
        if (!enabled) {
            return null;
        }
        var pre_key_ad_platform: String? = SharedPrefUtils.getString(R.string.pre_key_ad_platform)
        if (TextUtils.isEmpty(pre_key_ad_platform)) {
            pre_key_ad_platform = "GP"
        }
        val adIds: GpAdIds?
        if (pre_key_ad_platform == "FB") {
            loadDefaultAdIds()
            adIds = RemoteConfigCenter.getConfigObject("fbAdmobIds", GpAdIds::class.java)
        } else {
            adIds = RemoteConfigCenter.getConfigObject("toponAdIds", GpAdIds::class.java)
        }
        // A remote object wins over the built-in set, and a null from remote config falls back to
        // the value parsed in init.
        return adIds ?: defaultAdIds
    }
}
