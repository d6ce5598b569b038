/*
 * Keeps loaded native ads in two concurrent maps keyed by ad source id: adMap holds one ad per key
 * and pendingShowAdMap holds a list per key. loadAd requests an ad and, on success, puts it into
 * both maps. takePendingAd and getAd hand ads out, falling back to a random entry when the
 * requested key has none, and remove the handed-out ad from adMap. cacheAd destroys a replaced ad
 * only when no pending list still holds it.
 */
package com.dralavo.toponads.util

import android.view.ViewGroup
import com.drarorex.core.api.AdError
import com.drarorex.nativead.api.NativeAd
import com.drarorex.nativead.api.TYNative
import com.drarorex.nativead.api.TYNativeNetworkListener
import java.util.concurrent.ConcurrentHashMap
import adcore.AdConfigHolder
import annotation.source.AdTracker
import ads.topon.LogDelegate

/**
 * TopOn Native 广告缓存管理
 */
object AdsCacheManager {
    /**
     * Returns this same singleton object.
     */
    val instance: AdsCacheManager
        get() = this

    private val adMap = ConcurrentHashMap<String, NativeAd>()
    private val pendingShowAdMap = ConcurrentHashMap<String, ArrayList<NativeAd>>()
    /**
     * Records the last load outcome per requested adId: 925 after a load that produced an ad, -925
     * after a failure.
     */
    private var statusCodeMap = HashMap<String, Int>()

    fun takePendingAd(adId: String): NativeAd? {
        var pendingAds = pendingShowAdMap[adId]
        // When adId has no pending ads, a random list from any key is used instead, and that list
        // may itself be empty.
        if (pendingAds.isNullOrEmpty()) {
            val anyAds = pendingShowAdMap.values
            if (anyAds.isNotEmpty()) {
                pendingAds = anyAds.random()
            }
        }
        if (!pendingAds.isNullOrEmpty()) {
            AdConfigHolder.debugLogger?.info("AdsCacheManager", "随机选择一个待展示的，adId $adId")
            // A random ad is picked and every copy of it is removed. The list is then stored under
            // adId, so a list taken from another key ends up stored under both keys.
            val ad = pendingAds.random()
            pendingAds.removeAll { it == ad }
            pendingShowAdMap[adId] = pendingAds
            // Removal is by value, so getAd and hasAd stop seeing this ad whatever key it was
            // cached under.
            adMap.values.remove(ad)
            return ad
        }
        return null
    }

    fun getRandomCachedAd(): NativeAd? {
        return adMap.values.takeIf { it.isNotEmpty() }?.random()
    }

    fun getAd(adId: String): NativeAd? {
        // Falls back to any cached ad when adId has none. The returned ad leaves adMap but stays
        // in any pending list.
        val ad = adMap[adId] ?: getRandomCachedAd()
        removeCachedAd(ad)
        return ad
    }

    fun hasAd(adId: String?): Boolean =
        (adId != null && adMap[adId] != null) || adMap.size > 0

    fun loadAd(adId: String) {
        val context = AdConfigHolder.context ?: return
        AdTracker.trackRequest(adId)
        // Declared before construction so the listener can read the instance; its callbacks only
        // fire after makeAdRequest below.
        var nativeAd: TYNative? = null
        nativeAd = TYNative(context, adId, object : TYNativeNetworkListener {
            override fun onNativeAdLoaded() {
                val ad = nativeAd?.nativeAd
                // The ad is stored under the source id reported by the loaded ad, not under the
                // requested adId. A load without a source id is tracked as a success but not
                // cached.
                val adSourceId = ad?.adInfo?.adsourceId
                if (ad != null && adSourceId != null) {
                    cacheAd(adSourceId, ad)
                    addPendingAd(adSourceId, ad)
                }
                AdTracker.trackRequestSuccess(adId)
                if (ad != null) setStatusCode(adId, 925)
            }

            override fun onNativeAdLoadFail(adError: AdError?) {
                AdConfigHolder.debugLogger?.info("AdsCacheManager", "onAdFailedToLoad adId = $adId, errorCode:10086")
                setStatusCode(adId, -925)
                // A failure is only tracked when the error carries a code.
                adError?.code?.let { AdTracker.trackRequestFailure(adId, it, adError.fullErrorInfo) }
            }
        })
        // Requests a native ad as wide as its content and 100 dp high, converted by dpToPx.
        nativeAd!!.setLocalExtra(
            HashMap<String, Any>().apply {
                put("key_width", ViewGroup.LayoutParams.WRAP_CONTENT)
                put("key_height", dpToPx(100f))
            }
        )
        nativeAd!!.makeAdRequest()
    }

    fun cacheAd(adId: String, nativeAd: NativeAd) {
        // Destroys the ad being replaced under the same key, unless it is still pending, before overwriting it.
        val oldAd = adMap[adId]
        if (oldAd != null && oldAd != nativeAd && pendingShowAdMap.values.none { it.contains(oldAd) }) {
            oldAd.destory()
        }
        adMap[adId] = nativeAd
    }

    fun addPendingAd(adId: String, nativeAd: NativeAd) {
        var pendingAds = pendingShowAdMap[adId]
        // A missing or empty list is replaced by a new one. Removing the ad before adding it keeps
        // each ad at most once per list.
        if (pendingAds.isNullOrEmpty()) {
            pendingAds = ArrayList()
        }
        pendingAds.removeAll { it == nativeAd }
        pendingAds.add(nativeAd)
        pendingShowAdMap[adId] = pendingAds
    }

    fun removeCachedAd(ad: NativeAd?) {
        try {
            if (ad == null) return
            // When the ad is not in adMap, the lookup yields null, key!! throws, and the exception
            // is caught and logged, so nothing is removed.
            val key = adMap.keys.find { adMap[it] == ad }
            adMap.remove(key!!)
        } catch (e: Exception) {
            LogDelegate.info("AdsCacheManager", "remove exception ${e.message}")
        }
    }

    fun setStatusCode(adId: String, statusCode: Int) {
        statusCodeMap[adId] = statusCode
    }
}
