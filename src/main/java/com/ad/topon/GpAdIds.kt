/*
 * Holds a set of ad unit identifiers that Gson fills from JSON, with each property bound to its
 * JSON key through @SerializedName. Every property is a nullable var, so a key missing from the
 * JSON leaves that property null, and callers must check for null before use. The companion object
 * adds three constant key strings.
 */
package com.ad.topon

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GpAdIds(
    @SerializedName(value = "appOpenAdId")
    var appOpenAdId: String?,
    @SerializedName(value = "selectOpenAdId")
    var selectOpenAdId: String?,
    @SerializedName(value = "pushInterstitialAdId")
    var pushInterstitialAdId: String?,
    @SerializedName(value = "homePageBannerAdId")
    var homePageBannerAdId: String?,
    @SerializedName(value = "selectImageBannerAdId")
    var selectImageBannerAdId: String?,
    @SerializedName(value = "cropImageBannerAdId")
    var cropImageBannerAdId: String?,
    @SerializedName(value = "selectImageInterstitialAdId")
    var selectImageInterstitialAdId: String?,
    @SerializedName(value = "selectImageInterstitialAdId_1")
    var selectImageInterstitialAdId_1: String?,
    @SerializedName(value = "makeInterstitialAdId")
    var makeInterstitialAdId: String?,
    @SerializedName(value = "makeInterstitialAdId_1")
    var makeInterstitialAdId_1: String?,
    @SerializedName(value = "switchInterstitialAdId")
    var switchInterstitialAdId: String?,
    @SerializedName(value = "switchInterstitialAdId_1")
    var switchInterstitialAdId_1: String?,
    @SerializedName(value = "switchBgInterstitialAdId")
    var switchBgInterstitialAdId: String?,
    @SerializedName(value = "switchBgInterstitialAdId_1")
    var switchBgInterstitialAdId_1: String?,
    @SerializedName(value = "switchEffectInterstitialAdId")
    var switchEffectInterstitialAdId: String?,
    @SerializedName(value = "homePageNativeAdId")
    var homePageNativeAdId: String?,
    @SerializedName(value = "homePageNativeAdList")
    var homePageNativeAdList: List<String>?,
    @SerializedName(value = "editExitNativeAdId")
    var editExitNativeAdId: String?,
    @SerializedName(value = "homePageExitNativeAdId")
    var homePageExitNativeAdId: String?,
    @SerializedName(value = "noWatermarkRewardAdId")
    var noWatermarkRewardAdId: String?,
    @SerializedName(value = "materialLockRewardAdId")
    var materialLockRewardAdId: String?,
    @SerializedName(value = "materialLockForPreloadRewardAdId")
    var materialLockForPreloadRewardAdId: String?,
    @SerializedName(value = "mainMaterialLockRewardAdId")
    var mainMaterialLockRewardAdId: String?
) {
    // The three const val strings are inlined into each class that uses them when that class is
    // compiled. Changing a value therefore needs those classes rebuilt as well.
    companion object {
        const val TopOnAdIdsKey = "toponAdIds"
        const val GpAdIdsKey = "gpAdmobIds"
        const val FbAdIdsKey = "fbAdmobIds"
    }
}
