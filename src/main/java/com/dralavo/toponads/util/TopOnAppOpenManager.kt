/*
 * Loads and shows splash ads per ad id. loadAd creates a TYSplashAd whose listener updates that
 * id's SplashAdState and forwards show, dismiss and failure events to the StoreCallback registered
 * for the id. showAdIfAvailable adds a FrameLayout to the current activity's decor view and shows
 * a ready, unexpired ad in it. init must run first, because it supplies the Application that
 * loadAd needs and registers the lifecycle callbacks that track the current activity.
 */
package com.dralavo.toponads.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.ArrayMap
import android.view.ViewGroup
import android.widget.FrameLayout
import app.storage.StoreCallback
import com.dralavo.overseaads.R
import com.drarorex.core.api.AdError
import com.drarorex.core.api.TYAdInfo
import com.drarorex.core.api.TYNetworkConfirmInfo
import com.drarorex.splashad.api.TYSplashAd
import com.drarorex.splashad.api.TYSplashAdExtraInfo
import com.drarorex.splashad.api.TYSplashExListener
import ads.topon.LogDelegate
import annotation.source.AdTracker
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import kotlin.LazyThreadSafetyMode

class TopOnAppOpenManager : Application.ActivityLifecycleCallbacks {
    var application: Application? = null
    /**
     * Holds per-id state, created on first lookup by getOrCreateState and dropped only by release.
     */
    private var splashAdStates = ArrayMap<String, SplashAdState>()
    /**
     * The inner map is keyed by callback hashCode, and putCallback replaces it whole, so each id
     * holds at most one callback.
     */
    private val callbacksByAdId = ConcurrentHashMap<String, ArrayMap<Int, StoreCallback>>()
    /**
     * Holds the last activity reported as created, started or resumed; the lifecycle callbacks
     * never clear it, only release does.
     */
    var activity: Activity? = null
    var adContainer: FrameLayout? = null

    fun loadAd(adId: String?) {
        adId ?: return
        if (adId.isEmpty()) return
        val state = getOrCreateState(adId)
        // Do not load ad if there is an unused ad.
        if (isSlotAvailable(state)) return
        val application = this.application
        if (application == null) {
            LogDelegate.debug(buildLogTag(adId), "application null")
            return
        }
        // Skip while a load is still in progress.
        if (isSlotLoading(state)) return
        state.splashAd = TYSplashAd(application, adId, null, object : TYSplashExListener {
            override fun onAdShow(adInfo: TYAdInfo?) {
                LogDelegate.info(buildLogTag(adId), "splashAd $adId onAdShow")
                // Marks the slot as showing, so showAdIfAvailable refuses another show until
                // onAdDismiss or release resets the flag.
                state.showing = true

                // Callers get onReady when the ad is actually displayed, not when it finishes
                // loading.
                forEachCallback(adId) { it.onReady() }

                AdTracker.trackShowSuccess(adId, toAdInfoMap(adInfo))
            }

            override fun onAdClick(adInfo: TYAdInfo?) {
                AdTracker.trackClick(adId)
            }

            override fun onAdDismiss(adInfo: TYAdInfo?, extraInfo: TYSplashAdExtraInfo?) {
                LogDelegate.info(buildLogTag(adId), "splashAd $adId onAdDismiss")
                // Dropping the ad makes isSlotAvailable false, so the next loadAd starts a fresh
                // load.
                state.splashAd = null
                state.showing = false
                forEachCallback(adId) { it.onCancel() }
            }

            override fun onNoAdError(adError: AdError?) {
                // 广告加载失败（Ad loading failed）

                state.loaded = false
                // Callbacks are notified only when fullErrorInfo is non-null, and the failure is
                // tracked only when code is non-null.
                adError?.fullErrorInfo?.let { fullErrorInfo ->
                    forEachCallback(adId) { it.onResult(adError.code, fullErrorInfo) }
                }
                adError?.code?.let { code -> AdTracker.trackRequestFailure(adId, code, adError.fullErrorInfo) }
            }

            override fun onAdLoaded(isTimeout: Boolean) {
                LogDelegate.info(buildLogTag(adId), "splashAd $adId onAdLoaded")
                // Clears the pending-load flag and starts the four-hour freshness window;
                // isTimeout is not consulted.
                state.loaded = false
                state.loadTime = Date().time
                AdTracker.trackRequestSuccess(adId)
            }

            override fun onDeeplinkCallback(adInfo: TYAdInfo?, isSuccess: Boolean) {

            }

            override fun onDownloadConfirm(context: Context?, adInfo: TYAdInfo?, confirmInfo: TYNetworkConfirmInfo?) {

            }

            // Only logs; the pending-load flag stays set until onAdLoaded or onNoAdError arrives.
            override fun onAdLoadTimeout() {
                // 广告加载超时回调接口（Ad loading timeout callback）

                LogDelegate.info(buildLogTag(adId), "splashAd $adId LoadTimeout")
            }
        }, 5000)

        // Set before loadAd(), so a result that the SDK reports synchronously inside loadAd()
        // still resets it.
        // Reset to false by onAdLoaded / onNoAdError.
        state.loaded = true
        state.splashAd?.loadAd()
    }

    private fun buildLogTag(adId: String): String {
        return "AppOpenManager_" + adId
    }

    fun isNotExpired(state: SplashAdState): Boolean {
        val dateDifference = Date().time - state.loadTime
        // 3_600_000 * 4 is 14,400,000 ms, or four hours. An ad loaded 3 h 59 min ago passes, while
        // a loadTime of 0 from a new or released state fails.
        return dateDifference < 3_600_000 * 4
    }

    /**
     * Not synchronized, and even read-only callers such as isAdAvailable add an empty entry for an
     * unknown id.
     */
    fun getOrCreateState(adId: String): SplashAdState {
        var state = splashAdStates[adId]
        if (null == state) {
            state = SplashAdState()
            splashAdStates[adId] = state
        }
        return state
    }

    private fun forEachCallback(adId: String, action: (StoreCallback) -> Unit) {
        val callbacks = callbacksByAdId[adId]
        if (null != callbacks && callbacks.size > 0) {
            callbacks.values.forEach {
                action(it)
            }
        }
    }

    fun putCallback(adId: String, callback: StoreCallback?) {
        callback?.let {
            val subMap = ArrayMap<Int, StoreCallback>()
            subMap[it.hashCode()] = it
            callbacksByAdId[adId] = subMap
        }
    }

    /**
     * Resets the removed state so that listener closures still holding it see no ad. The activity
     * and the callbacks for every id are cleared, not only those for adId.
     */
    fun release(adId: String) {
        splashAdStates.remove(adId)?.let {
            it.splashAd = null
            it.showing = false
            it.loadTime = 0L
        }
        activity = null
        callbacksByAdId.clear()
    }

    /**
     * Each call registers this object again; a null app only clears application.
     */
    fun init(app: Application?) {
        application = app
        app?.registerActivityLifecycleCallbacks(this)
    }

    fun showAdIfAvailable(adId: String, callback: StoreCallback?) {
        val state = getOrCreateState(adId)
        // Shows only when nothing is showing, the ad is ready and under four hours old, and the
        // activity exists and is not finishing.
        if (state.showing
                .not() && isSlotAvailable(state)
                && activity != null
                && activity?.isFinishing != true) {
            putCallback(adId, callback)
            LogDelegate.debug(buildLogTag(adId), "Will show ad $adId.")
            try {
                // Copied into a local so that every following call uses one non-null activity even
                // if the property changes.
                val activity = activity ?: return
                adContainer = FrameLayout(activity)
                (adContainer as FrameLayout).layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                this.application?.resources
                        ?.getColor(R.color.trans)
                        ?.let { adContainer?.setBackgroundColor(it) }
                (activity.window.decorView as ViewGroup).addView(adContainer)
                state.splashAd?.show(activity, adContainer)
            } catch (ex: Exception) {
                LogDelegate.info(buildLogTag(adId), "showAdIfAvailable $adId exception ${ex.message}")
            }
        } else {
            // Tracked as a show failure even when the only cause is a missing or finishing
            // activity.
            AdTracker.trackShowFailure(adId, "10086", "SplashAd is null")
            LogDelegate.debug(buildLogTag(adId), "Can not show ad.")
        }
    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStarted(activity: Activity) {
        this.activity = activity
        LogDelegate.debug("AppOpenManager", "onActivityStarted:${this.activity}")
    }

    override fun onActivityResumed(activity: Activity) {
        this.activity = activity
        LogDelegate.debug("AppOpenManager", "onActivityResumed:${this.activity}")
    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        this.activity = activity
        LogDelegate.debug("AppOpenManager", "onActivityCreated:${this.activity}")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    /**
     * Returns false when there is no ad, when the loaded ad is not ready, or when it is older than
     * four hours.
     */
    fun isSlotAvailable(state: SplashAdState): Boolean {
        val splashAd = state.splashAd
        if (splashAd != null && !splashAd.isAdReady()) return false
        return splashAd != null && isNotExpired(state);
    }

    /**
     * True from just before the SDK loadAd call until onAdLoaded or onNoAdError resets it.
     */
    fun isSlotLoading(state: SplashAdState): Boolean {
        return state.loaded
    }

    fun isAdAvailable(adId: String): Boolean {
        return isSlotAvailable(getOrCreateState(adId))
    }

    companion object {

        /**
         * SYNCHRONIZED makes concurrent first accesses build one shared manager.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TopOnAppOpenManager()
        }

        val instance: TopOnAppOpenManager
            get() = instanceLazy.value
    }
}
