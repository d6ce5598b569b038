/*
 * Keeps one reward video ad per placement id, loads it, and shows it when asked. adMap holds the
 * current ad object and loadedStates records whether that object has reported a load. Each ad gets
 * a RewardVideoListener that forwards SDK events to a RewardAdCallback and clears both maps when
 * the ad closes or fails. The listener only clears the maps while its ad is still the mapped one.
 * loadAd wraps preloadAd with a RewardLoadListener, so a finished load leads straight to showAd.
 */
package com.dralavo.toponads.util

import android.app.Activity
import android.content.Context
import com.drarorex.core.api.AdError
import com.drarorex.core.api.TYAdInfo
import com.drarorex.core.api.TYNetworkConfirmInfo
import com.drarorex.rewardvideo.api.TYRewardVideoAd
import com.drarorex.rewardvideo.api.TYRewardVideoExListener
import ads.topon.LogDelegate
import adcore.AdConfigHolder
import adcallback.RewardAdCallback
import annotation.source.AdTracker
import java.util.HashMap

/**
 * 激励视频广告管理类
 */
object RewardAdManager {

    /**
     * Maps a placement id to its current ad. The entry is set before load starts and reset to null
     * on close, load failure or play failure, so null means there is nothing to show.
     */
    private val adMap: MutableMap<String, TYRewardVideoAd?> = mutableMapOf()
    /**
     * Set to true only when the mapped ad reports a load. preloadAd reuses an ad only when this is
     * true and the ad entry is non-null.
     */
    private val loadedStates: MutableMap<String, Boolean> = mutableMapOf()

    /**
     * Forwards SDK events for one placement to a RewardAdCallback. A null adId makes most handlers
     * do nothing; only the click handler still tracks and logs, and play end only logs.
     */
    private class RewardVideoListener(
        private val adId: String?,
        private val listener: RewardAdCallback?,
    ) : TYRewardVideoExListener {
        // Assigned right after construction in setAdListener. The identity checks below compare it
        // with adMap so that a listener left on a replaced ad cannot clear or mark the newer ad.
        var boundAd: TYRewardVideoAd? = null

        override fun onReward(entity: TYAdInfo) {
            LogDelegate.info("GPRewardAdManager", "RewardedAd was onReward $adId")
            adId?.let { listener?.onRewarded(adId = it) }
        }

        override fun onRewardedVideoAdClosed(entity: TYAdInfo) {
            adId?.let {
                if (adMap[it] === boundAd) {
                    loadedStates[it] = false
                    adMap[it] = null
                }
                listener?.onClosed(adId)
                LogDelegate.info("GPRewardAdManager", "RewardedAd was Dismissed $adId")
            }
        }

        // The callback and the failure tracking run even for a stale ad; only the map reset is
        // limited to the current one.
        override fun onRewardedVideoAdFailed(errorCode: AdError) {
            adId?.let {
                if (adMap[it] === boundAd) {
                    loadedStates[it] = false
                    adMap[it] = null
                }
                listener?.onLoadError(adId = it, errorCode = errorCode.code, message = errorCode.fullErrorInfo)
                AdTracker.trackRequestFailure(it, errorCode.code, errorCode.fullErrorInfo)
                LogDelegate.info("GPRewardAdManager", "onRewardedVideoAdFailed error:${errorCode.fullErrorInfo}")
            }

        }

        override fun onRewardedVideoAdLoaded() {
            adId?.let {
                // A load reported by an ad that preloadAd has since replaced is dropped, so
                // neither the state nor the callback sees it.
                if (adMap[it] !== boundAd) return@let
                loadedStates[it] = true
                listener?.onLoaded(adId = it)
                AdTracker.trackRequestSuccess(it)
                LogDelegate.info("GPRewardAdManager", "onRewardedVideoAdLoaded")
            }
        }

        override fun onRewardedVideoAdPlayClicked(adinfo: TYAdInfo) {
            AdTracker.trackClick(adId)
            LogDelegate.info("GPRewardAdManager", "onRewardedVideoAdPlayClicked:\n$adinfo")
        }

        override fun onRewardedVideoAdPlayEnd(entity: TYAdInfo) {
            LogDelegate.info("GPRewardAdManager", "onRewardedVideoAdPlayEnd:\n$entity")
        }

        override fun onRewardedVideoAdPlayFailed(errorCode: AdError, entity: TYAdInfo) {
            adId?.let {
                if (adMap[it] === boundAd) {
                    loadedStates[it] = false
                    adMap[it] = null
                }
                // The failure is passed on and tracked only when the SDK gives a code; the log
                // line below runs either way.
                errorCode.code?.let { code ->
                    listener?.onPlayError(adId = it, errorCode = code, message = errorCode.fullErrorInfo)
                    AdTracker.trackShowFailure(
                        it,
                        code,
                        errorCode.fullErrorInfo
                    )
                }
                LogDelegate.info("GPRewardAdManager", "onRewardedVideoAdPlayFailed error:${errorCode.fullErrorInfo}")
            }
        }

        override fun onRewardedVideoAdPlayStart(entity: TYAdInfo) {
            adId?.let {
                listener?.onPlayStart(adId = it)
                LogDelegate.info("GPRewardAdManager", "RewardedAd was show")
                AdTracker.trackShowSuccess(it, toAdInfoMap(entity))
            }
        }

        override fun onAgainReward(info: TYAdInfo?) {
        }

        override fun onDeeplinkCallback(adInfo: TYAdInfo, isDeeplink: Boolean) {
        }

        override fun onDownloadConfirm(
            context: Context,
            atAdInfo: TYAdInfo,
            atNetworkConfirmInfo: TYNetworkConfirmInfo
        ) {
        }

        override fun onRewardedVideoAdAgainPlayClicked(info: TYAdInfo?) {
        }

        override fun onRewardedVideoAdAgainPlayEnd(info: TYAdInfo?) {
        }

        override fun onRewardedVideoAdAgainPlayFailed(errorCode: AdError?, info: TYAdInfo?) {
        }

        override fun onRewardedVideoAdAgainPlayStart(info: TYAdInfo?) {
        }
    }

    /**
     * Turns load events into load-then-show. The load result goes to callback, then the ad is
     * shown at once. Close and reward go to their own lambdas, and play start and play errors are
     * ignored.
     */
    private class RewardLoadListener(
        private val callback: ((Boolean) -> Unit)?,
        private val activity: Activity?,
        private val onClosedCallback: (() -> Unit)?,
        private val onRewardedCallback: (() -> Unit)?,
    ) : RewardAdCallback {

        override fun onLoaded(adId: String?) {
            adId?.let {
                callback?.invoke(true)
                // This runs on every onLoaded, including the synchronous one from preloadAd when
                // an ad is reused, so a reused ad is shown immediately.
                showAd(activity, adId = it)
            }
        }

        override fun onLoadError(adId: String?, errorCode: String, message: String?) {
            callback?.invoke(false)
        }

        override fun onPlayStart(adId: String?) {
        }

        override fun onPlayError(adId: String?, message: String?, errorCode: String) {
        }

        override fun onClosed(adId: String?) {
            onClosedCallback?.invoke()
        }

        override fun onRewarded(adId: String?) {
            onRewardedCallback?.invoke()
        }
    }

    /**
     * Returns true only when an ad is mapped, the activity is non-null and the activity is not
     * finishing. A finishing activity returns false with nothing tracked. A missing ad or activity
     * is tracked as a show failure with a fixed code and message, and a null adId returns false
     * silently.
     */
    fun showAd(activity: Activity?, adId: String?): Boolean {
        if (adId != null) {
            if (adMap[adId] != null && activity != null) {
                if (!activity.isFinishing) {
                    adMap[adId]?.show(activity)
                    return true
                }
            } else {
                AdTracker.trackShowFailure(adId, "10086", "mRewardedAd is null")
            }
        }
        return false
    }

    /**
     * 加载并展示激励视频广告
     */
    fun loadAd(
        activity: Activity?,
        adId: String?,
        callback: ((Boolean) -> Unit)?,
        onRewarded: (() -> Unit)?,
        onClosed: (() -> Unit)?,
    ) {
        // preloadAd's return value is dropped here. The caller learns the outcome only through
        // callback, and gets no callback when preloadAd returns early.
        preloadAd(
            activity, adId, RewardLoadListener(
                callback = callback,
                activity = activity,
                onClosedCallback = onClosed,
                onRewardedCallback = onRewarded
            )
        )
    }

    /**
     * 设置广告监听
     */
    fun setAdListener(ad: TYRewardVideoAd, adId: String?, listener: RewardAdCallback?) {
        LogDelegate.info("GPRewardAdManager", "setAdListener adId $adId listener $listener")
        // Replaces any listener set earlier on this ad, so the callback from the latest call is
        // the one that receives events.
        ad.setAdListener(RewardVideoListener(adId, listener).also { l -> l.boundAd = ad })
    }

    /**
     * 预加载广告
     */
    fun preloadAd(activity: Activity?, adId: String?, listener: RewardAdCallback?): Boolean {
        // These early returns invoke no callback at all.
        if (adId == null || AdConfigHolder.getConfig() == null || activity == null) {
            return false
        }
        // A loaded ad is reused. The new listener is bound and onLoaded is called synchronously
        // before true is returned.
        if (loadedStates[adId] == true && adMap[adId] != null) {
            LogDelegate.info("GPRewardAdManager", "reward adId:$adId 已经加载过，无需再重新加载")
            adMap[adId]?.let {
                setAdListener(it, adId, listener)
                listener?.onLoaded(adId)
            }
            return true
        }

        TYRewardVideoAd(activity, adId).also {
            // Stored before load so the new listener's identity checks pass. Any older ad for the
            // same id is displaced, and its later events no longer touch the maps.
            adMap[adId] = it
            it.setLocalExtra(HashMap<String, Any>().apply {
                put("user_id", "demoapp_userid")
                put("user_custom_data", "demoapp_userdata")
            })
            // The listener is bound before load() so no early load event is missed.
            setAdListener(it, adId, listener)
            it.load()
            LogDelegate.info("GPRewardAdManager", "begin preload adId:$adId")
        }
        // 仅在复用已加载的广告时返回 true
        return false

    }
}
