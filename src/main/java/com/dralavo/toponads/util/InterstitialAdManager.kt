/*
 * Loads and shows interstitial ads per ad id, keeping one TYInterstitial and a loaded flag for
 * each id. preloadInterstitial reuses a loaded or still-loading instance, or creates and loads a
 * new one, and each time attaches a fresh InterstitialListener. The listener updates both maps,
 * forwards events to the caller's AdCallback and reports tracking events. loadInterstitial wraps
 * the callback in ForwardingCallback, which shows the ad as soon as it reports loaded. Close,
 * video end, load failure and video error clear the entry, so the next preload starts a new load.
 */
package com.dralavo.toponads.util

import android.app.Activity
import android.content.Context
import android.util.Log
import com.drarorex.core.api.AdError
import com.drarorex.core.api.TYAdInfo
import com.drarorex.core.api.TYNetworkConfirmInfo
import com.drarorex.interstitial.api.TYInterstitial
import com.drarorex.interstitial.api.TYInterstitialExListener
import ads.topon.LogDelegate
import adcallback.AdCallback
import annotation.source.AdTracker
import adcore.AdConfigHolder

/**
 * TopOn 插屏广告管理
 */
object InterstitialAdManager {
    /**
     * Entries are set to null rather than removed once an ad is used up or fails, so every lookup
     * checks for null as well as for a missing key.
     */
    private val interstitialMap = mutableMapOf<String, TYInterstitial?>()
    private val loadedMap = mutableMapOf<String, Boolean>()

    /** 判断指定广告位是否已加载完成 */
    fun isLoaded(adId: String?): Boolean = adId?.let { loadedMap[it] } ?: false

    /** 加载并展示插屏广告 */
    fun loadInterstitial(activity: Activity?, adId: String?, callback: AdCallback?) {
        // Because the wrapper shows the ad on load, this call both loads and displays the ad.
        val forwardingCallback = ForwardingCallback(callback, activity)
        preloadInterstitial(adId, forwardingCallback)
    }

    /**
     * 预加载插屏广告
     * 若该广告位已加载则复用实例并设置监听，否则新建并加载
     */
    fun preloadInterstitial(adId: String?, callback: AdCallback?): Boolean {
        // Returns true only when a loaded instance is reused. A new or still-pending load returns
        // false, as do a null adId and a missing context.
        if (adId == null) return false
        val context = AdConfigHolder.context ?: return false

        val alreadyLoaded = loadedMap[adId] == true && interstitialMap[adId] != null
        if (alreadyLoaded) {
            LogDelegate.debug("AdService", "Interstitial adId:$adId 已经加载过，无需再重新加载")
            // Re-attaching the listener sends later events to this caller's callback. onAdLoaded
            // is then called directly, because the SDK will not report the load again.
            interstitialMap[adId]!!.let { interstitial ->
                setInterstitialListener(interstitial, adId, callback)
                callback?.onAdLoaded(adId)
            }
            return true
        }

        // A stored instance that is not yet loaded still has its load pending; reuse it.
        val pending = interstitialMap[adId]
        if (pending != null) {
            // Swapping the listener means only the latest caller hears about the pending load; the
            // earlier callback gets nothing more.
            setInterstitialListener(pending, adId, callback)
            return false
        }

        val interstitial = TYInterstitial(context, adId)
        interstitialMap[adId] = interstitial
        setInterstitialListener(interstitial, adId, callback)
        interstitial.load()

        return false
    }

    /** 为插屏实例设置广告回调监听 */
    fun setInterstitialListener(interstitial: TYInterstitial, adId: String?, callback: AdCallback?) {
        LogDelegate.debug("AdService", "preload interstitial adId:$adId")
        // A new listener object replaces the previous one on each call.
        interstitial.setAdListener(InterstitialListener(adId, callback))
    }

    /** 展示已加载的插屏广告 */
    fun showInterstitial(activity: Activity?, adId: String?): Boolean {
        val interstitial = interstitialMap[adId]
        // The loaded flag is not checked here; only a stored instance and a live activity are
        // required. A failure is tracked only when adId is known.
        if (adId == null || interstitial == null || activity == null) {
            adId?.let { AdTracker.trackShowFailure(it, "10086", "InterstitialAd is null") }
            return false
        }
        // A finishing activity returns false without tracking a failure.
        if (!activity.isFinishing) {
            interstitial.show(activity)
            return true
        }
        return false
    }

    /** 插屏广告回调适配：load 成功后自动展示，并转发给业务回调 */
    private class ForwardingCallback(
        private val callback: AdCallback?,
        private val activity: Activity?
    ) : AdCallback {
        override fun onAdLoadFailed(adId: String?, errorCode: String, message: String?) {
            callback?.onAdLoadFailed(adId, errorCode, message)
        }
        override fun onAdOpened(adId: String?) { callback?.onAdOpened(adId) }
        override fun onAdLoaded(adId: String?) {
            callback?.onAdLoaded(adId)
            // Loaded events reach this wrapper both from the SDK listener and from the
            // already-loaded path in preloadInterstitial, so either path shows the ad right away.
            showInterstitial(activity, adId)
        }
        override fun onAdClosed(adId: String?) { callback?.onAdClosed(adId) }
        override fun onAdFailedToShow(adId: String?, errorCode: String) {
            callback?.onAdFailedToShow(adId, errorCode)
        }
    }

    /** TopOn 插屏广告状态监听：转发给业务回调并上报埋点 */
    private class InterstitialListener(private val adId: String?, private val callback: AdCallback?) : TYInterstitialExListener {
        override fun onInterstitialAdClicked(entity: TYAdInfo) {
            adId?.let {
                Log.i("TopOnInterstitialAdManager", "onInterstitialAdClicked:\n$entity")
                AdTracker.trackClick(it)
            }
        }

        override fun onInterstitialAdClose(entity: TYAdInfo) {
            adId?.let {
                // Clearing both maps after close makes the next preload create and load a new
                // instance.
                loadedMap[it] = false
                interstitialMap[it] = null
                callback?.onAdClosed(it)
                Log.i("TopOnInterstitialAdManager", "onInterstitialAdClose:\n$entity")
            }
        }

        override fun onInterstitialAdLoadFail(adError: AdError) {
            adId?.let {
                loadedMap[it] = false
                // Dropping the failed instance lets a later preload retry from scratch instead of
                // waiting on it.
                interstitialMap[it] = null
                callback?.onAdLoadFailed(it, adError.code, adError.fullErrorInfo)
                AdTracker.trackRequestFailure(it, adError.code, adError.fullErrorInfo)
                Log.i("TopOnInterstitialAdManager", "onInterstitialAdLoadFail:${adError.fullErrorInfo}".trimIndent())
            }
        }

        override fun onInterstitialAdLoaded() {
            adId?.let {
                loadedMap[it] = true
                callback?.onAdLoaded(it)
                AdTracker.trackRequestSuccess(it)
                Log.i("TopOnInterstitialAdManager", "onInterstitialAdLoaded")
            }
        }

        override fun onInterstitialAdShow(entity: TYAdInfo) {
            adId?.let {
                callback?.onAdOpened(it)
                // Show tracking carries the ad info map built by toAdInfoMap, including ecpm and
                // currency.
                AdTracker.trackShowSuccess(it, toAdInfoMap(entity))
                LogDelegate.info("TopOnInterstitialAdManager", "onInterstitialAdShow:\n$entity")
            }
        }

        override fun onInterstitialAdVideoEnd(entity: TYAdInfo) {
            adId?.let {
                Log.i("TopOnInterstitialAdManager", "onInterstitialAdVideoEnd:\n$entity")
                // Video end also clears the entry, so the ad counts as used up even before it is
                // closed.
                loadedMap[it] = false
                interstitialMap[it] = null
            }
        }

        override fun onInterstitialAdVideoError(adError: AdError) {
            adId?.let {
                // A show failure is forwarded and tracked only when the error has a code, but the
                // entry is cleared either way.
                adError.code?.let { code ->
                    callback?.onAdFailedToShow(it, code)
                    AdTracker.trackShowFailure(it, code, adError.fullErrorInfo)
                }
                loadedMap[it] = false
                interstitialMap[it] = null
                Log.i("TopOnInterstitialAdManager", "onInterstitialAdVideoError:${adError.fullErrorInfo}".trimIndent())
            }
        }

        override fun onInterstitialAdVideoStart(entity: TYAdInfo) {
            Log.i("TopOnInterstitialAdManager", "onInterstitialAdVideoStart:\n$entity")
        }

        override fun onDeeplinkCallback(adInfo: TYAdInfo, status: Boolean) {
            Log.i("TopOnInterstitialAdManager", "onDeeplinkCallback:$adInfo--status:$status")
        }

        override fun onDownloadConfirm(
            context: Context?,
            info: TYAdInfo?,
            networkInfo: TYNetworkConfirmInfo?
        ) {
            Log.i("TopOnInterstitialAdManager", "onDeeplinkCallback:$info--network:$networkInfo")
        }
    }
}
