/*
 * Shows a native ad inside a FrameLayout that stays hidden until an ad is shown. loadAd creates
 * the render helper and the ad container, first shows an ad that AdsCacheManager already holds (a
 * pending one for this adId, otherwise a cached one), and then starts a fresh TYNative request
 * with this view as its network listener. When a request loads, the ad is cached and then either
 * shown at once or parked as pending for a later loadAd. showAd moves the container under this
 * view, replaces the current ad and sets up click, impression and close listeners. It then renders
 * either express or self-rendered content. pause, resume and destroy forward to the current ad.
 */
package com.dralavo.toponads.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dralavo.overseaads.R
import com.dralavo.toponads.util.AdTipViewFactory
import com.dralavo.toponads.util.AdsCacheManager
import com.dralavo.toponads.util.toAdInfoMap
import com.drarorex.core.api.AdError
import com.drarorex.core.api.TYAdInfo
import com.drarorex.core.api.TYAdSourceStatusListener
import com.drarorex.nativead.api.NativeAd
import com.drarorex.nativead.api.TYNative
import com.drarorex.nativead.api.TYNativeAdView
import com.drarorex.nativead.api.TYNativeDislikeListener
import com.drarorex.nativead.api.TYNativeEventExListener
import com.drarorex.nativead.api.TYNativeNetworkListener
import com.drarorex.nativead.api.TYNativePrepareInfo
import ads.topon.LogDelegate
import nativead.DialogNativeAdView
import adloader.AdBannerView
import annotation.source.AdTracker

/**
 * Acts both as the ad slot and as the load listener for its own request, so the fields below are
 * read and written from the load callbacks as well as from the caller.
 */
class TopOnVideoFlowNativeUnifiedView : FrameLayout, AdBannerView, TYNativeNetworkListener {
    private val TAG = "TopOnVideoFlowNativeUnifiedView"
    private var dialogRender: nativead.DialogNativeAdView? = null
    private var atNative: TYNative? = null
    private var adView: TYNativeAdView? = null
    private var currentNativeAd: NativeAd? = null
    /**
     * Set and cleared by the attach and detach callbacks; onNativeAdLoaded reads it to choose
     * between showing now and storing the ad as pending.
     */
    private var attachToWindow: Boolean = false

    private val ctx: Context
    /**
     * -1 equals MATCH_PARENT. loadAd treats any value of zero or less as unset for the request
     * size.
     */
    private var mediaViewWidthPx: Int = -1
    private var mediaViewHeightPx: Int = -1
    private var adId: String = ""

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        ctx = context
        // The secondary constructor overwrites these; when only this constructor is used, adId
        // stays empty.
        mediaViewWidthPx = ViewGroup.LayoutParams.MATCH_PARENT
        mediaViewHeightPx = ViewGroup.LayoutParams.MATCH_PARENT
        adId = ""
    }

    constructor(
        context: Context, attrs: AttributeSet?, mediaViewWidthPx: Int, mediaViewHeightPx: Int, adId: String
    ) : this(context, attrs, 0) {
        this.mediaViewWidthPx = mediaViewWidthPx
        this.mediaViewHeightPx = mediaViewHeightPx
        this.adId = adId
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height follows the ad. The slot
        // starts hidden until showAd.
        layoutParams = ViewGroup.LayoutParams(-1, -2)
        visibility = GONE
        tipView?.let { it.visibility = GONE }
    }

    /**
     * Both sizes default to -1, which loadAd treats as unset.
     */
    constructor(
        context: Context, mediaViewWidthPx: Int = -1, mediaViewHeightPx: Int = -1, adId: String
    ) : this(context, null, mediaViewWidthPx, mediaViewHeightPx, adId)

    /**
     * Created lazily in getUnifiedNativeAdView; it is added as a child only when the first
     * impression fires.
     */
    private var tipView: View? = null

    /**
     * Looks up the container by id inside dialogRender's root view and caches it after the first
     * hit. It finds nothing while dialogRender is null, which is why loadAd creates dialogRender
     * before calling resetAdView. Creating the tip view here is a side effect.
     */
    private fun getUnifiedNativeAdView(): TYNativeAdView? {
        if (adView == null) {
            adView = dialogRender?.getRootView()?.findViewById(R.id.native_ad_view)
        }
        if (tipView == null) {
            tipView = AdTipViewFactory.createAdTipView(context)
        }
        return adView
    }

    fun resetAdView() {
        // Clears every child, the tip view included, so the container becomes the only child.
        this.removeAllViews()
        adView = getUnifiedNativeAdView()
        updateAdLayoutParams()
        this.addView(adView)
    }

    /**
     * Width fills the slot and height wraps, so the container grows with the rendered ad.
     */
    fun updateAdLayoutParams() {
        val wrapContentAdView = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        adView?.layoutParams = wrapContentAdView
    }

    fun showAd(ad: NativeAd?, adView: TYNativeAdView?) {
        // The slot and tip are made visible before the null check, so a null ad leaves a visible,
        // empty slot.
        this.visibility = View.VISIBLE
        tipView?.visibility = View.VISIBLE

        if (ad == null) return

        try {
            if (adView != null) {
                val parent = adView.parent
                // The container may still sit in dialogRender's layout; a view can have only one
                // parent, and adding it while attached elsewhere would throw.
                if (parent != null && parent != this) {
                    if (parent is ViewGroup) {
                        LogDelegate.instance.info(
                            TAG, "adView.parent this false, " + TopOnVideoFlowNativeUnifiedView::class.java.name
                        )
                        parent.removeView(adView)
                    }
                }
                // A container with no parent is attached back beneath the tip view.
                if (adView.parent == null) {
                    this.addView(adView, 0)
                }
            }
        } catch (e: Exception) {
            LogDelegate.instance.info(TAG, "VideoFlowNativeUnifiedView showAd error:$e")
        }
        // The previous ad is destroyed before the new one becomes current, so only one ad keeps
        // SDK resources through this slot.
        currentNativeAd?.destory()
        currentNativeAd = ad
        ad.setNativeEventListener(object : TYNativeEventExListener {
            override fun onAdClicked(tyNativeAdView: TYNativeAdView, tyAdInfo: TYAdInfo) {
                LogDelegate.instance.info(TAG, "onAdClicked adId:" + tyAdInfo.adsourceId)
                AdTracker.trackClick(adId)
            }

            override fun onAdImpressed(tyNativeAdView: TYNativeAdView, tyAdInfo: TYAdInfo) {
                // The parent check keeps repeated impressions from adding the tip view twice.
                if (tipView != null && tipView?.parent == null) addView(tipView)
                LogDelegate.instance.info(TAG, "onAdImpressed adId:" + tyAdInfo.adsourceId + ", adInfo " + tyAdInfo)
                AdTracker.trackShowSuccess(adId, toAdInfoMap(tyAdInfo))
                // Dropping the shown ad from the cache stops showCachedAd from showing it again.
                AdsCacheManager.instance.removeCachedAd(currentNativeAd)
            }

            override fun onDeeplinkCallback(tyNativeAdView: TYNativeAdView, tyAdInfo: TYAdInfo, b: Boolean) {

            }

            override fun onAdVideoEnd(tyNativeAdView: TYNativeAdView) {
                LogDelegate.instance.info(TAG, "onAdVideoEnd")
            }

            override fun onAdVideoProgress(tyNativeAdView: TYNativeAdView, i: Int) {
                LogDelegate.instance.info(TAG, "onAdVideoProgress progress:$i")
            }

            override fun onAdVideoStart(tyNativeAdView: TYNativeAdView) {
                LogDelegate.instance.info(TAG, "onAdVideoStart")
            }
        })
        ad.setDislikeCallbackListener(object : TYNativeDislikeListener {
            override fun onAdCloseButtonClick(nativeAdView: TYNativeAdView, tyAdInfo: TYAdInfo) {
                LogDelegate.instance.info(TAG, "onAdClosed adId:" + tyAdInfo.adsourceId)

                // Closing takes the ad view out of its parent and empties it. The next showAd
                // adds it back.
                if (nativeAdView.parent != null) {
                    (nativeAdView.parent as ViewGroup).removeView(nativeAdView)
                    nativeAdView.removeAllViews()
                }
            }
        })

        try {
            if (currentNativeAd != null) {
                // For self-rendered ads, dialogRender.renderAdView fills this info, and prepare
                // later receives it.
                val mNativePrepareInfo = TYNativePrepareInfo()
                // Express ads bring their own view, so the self-render views are hidden and no
                // custom container is passed. A self-rendered ad with no self-render view skips
                // rendering, but prepare still runs.
                if (ad.isNativeExpress) {
                    dialogRender?.hideAdViews(ad)
                    ad.renderAdContainer(adView, null)
                } else {
                    dialogRender?.let {
                        val container = it.getSelfRenderView()
                        if (null != container) {
                            it.renderAdView(ad, mNativePrepareInfo)
                            ad.renderAdContainer(adView, container)
                        }
                    }
                }
                ad.prepare(adView, mNativePrepareInfo)
            }
        } catch (e: Exception) {
            LogDelegate.instance.info(TAG, "showAd exception $e")
            e.printStackTrace()
        }
        // This is the adView parameter, which shadows the field of the same name.
        adView?.visibility = View.VISIBLE
    }

    fun showCachedAd(adId: String) {
        val ad = AdsCacheManager.instance.getAd(adId)
        // Nothing happens when no ad is cached under this id or the container has not been built
        // yet.
        if (ad != null && adView != null) showAd(ad, adView)
    }

    /**
     * Destroys the current ad but keeps the reference and leaves the views in place.
     */
    override fun destroy() {
        if (currentNativeAd != null) {
            currentNativeAd?.destory()
        }
    }

    /**
     * Order matters: create the render helper, build the container, show any stored ad, then
     * request a new one.
     */
    override fun loadAd() {
        if (dialogRender == null)
            dialogRender = nativead.DialogNativeAdView(ctx)
        if (adView == null) {
            // Runs only on the first call. It builds the container and hides the slot until an ad
            // is shown.
            resetAdView()
            visibility = View.GONE
            tipView?.let { it.visibility = View.GONE }
        }
        // An ad that loaded while the view was detached is preferred over a cached one.
        val adInCacheManager = AdsCacheManager.instance.takePendingAd(adId)
        if (adInCacheManager != null && adView != null) {
            LogDelegate.instance.info(TAG, "pending ad show")
            showAd(adInCacheManager, adView)
        } else {
            showCachedAd(adId)
        }
        // Each call creates a new TYNative, replacing the previous request object.
        atNative = TYNative(ctx, adId, this).also {
            it.setAdSourceStatusListener(object : TYAdSourceStatusListener {
                override fun onAdSourceBiddingAttempt(tyAdInfo: TYAdInfo?) {
                }

                override fun onAdSourceBiddingFilled(tyAdInfo: TYAdInfo?) {
                    LogDelegate.instance.info(TAG, "onAdSourceBiddingFilled adInfo $tyAdInfo")
                }

                override fun onAdSourceBiddingFail(tyAdInfo: TYAdInfo?, adError: AdError?) {
                    LogDelegate.instance.info(TAG, "onAdSourceBiddingFail code ${adError?.code} desc ${adError?.desc}")
                }

                override fun onAdSourceAttempt(tyAdInfo: TYAdInfo?) {
                }

                override fun onAdSourceLoadFilled(tyAdInfo: TYAdInfo?) {
                    LogDelegate.instance.info(TAG, "onAdSourceBiddingFilled adInfo $tyAdInfo")
                }

                override fun onAdSourceLoadFail(tyAdInfo: TYAdInfo?, adError: AdError?) {
                    LogDelegate.instance.info(TAG, "onAdSourceLoadFail code ${adError?.code} desc ${adError?.desc}")
                }
            })
        }
        // Example: width 0 and height 300 give MATCH_PARENT (-1) and 300; the defaults -1 and -1
        // give MATCH_PARENT and WRAP_CONTENT (-2).
        val widthTmp = if (mediaViewWidthPx > 0) mediaViewWidthPx else ViewGroup.LayoutParams.MATCH_PARENT
        val heightTmp = if (mediaViewHeightPx > 0) mediaViewHeightPx else ViewGroup.LayoutParams.WRAP_CONTENT
        val localExtra: MutableMap<String, Any> = HashMap()
        localExtra["key_width"] = widthTmp
        localExtra["key_height"] = heightTmp
        atNative?.setLocalExtra(localExtra)
        // The result arrives in onNativeAdLoaded or onNativeAdLoadFail.
        atNative?.makeAdRequest()
        AdTracker.trackRequest(adId)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachToWindow = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attachToWindow = false
    }

    /**
     * When a cached ad exists for adId, the slot is left as it is. Otherwise the status code -925
     * is stored and the slot is hidden.
     */
    override fun onNativeAdLoadFail(adError: AdError?) {
        AdTracker.trackRequestFailure(adId, adError?.code, adError?.fullErrorInfo)
        val cacheAd = AdsCacheManager.instance.getAd(adId)
        if (cacheAd != null) return
        AdsCacheManager.instance.setStatusCode(adId, -925)
        visibility = View.GONE
        tipView?.let { it.visibility = View.GONE }
    }

    /**
     * Caches the ad under its ad source id, not under adId. A null ad or a missing source id skips
     * caching.
     */
    override fun onNativeAdLoaded() {
        val ad = atNative?.nativeAd
        ad?.apply {
            val adInfo = this.adInfo
            val adSourceId = adInfo?.adsourceId
            if (adSourceId != null) AdsCacheManager.instance.cacheAd(adSourceId, this)
        }
        AdTracker.trackRequestSuccess(adId)

        // Shows at once only if the container exists and the view is attached. Otherwise the ad is
        // stored as pending, and the next loadAd takes it. With a null ad, showAd still makes the
        // slot visible.
        if (adView != null && attachToWindow) {
            // show ad (view is attached to window)
            if (ad != null) AdsCacheManager.instance.setStatusCode(adId, 925)
            showAd(ad, adView)
        } else {
            // show later (view not attached to window yet)
            if (ad != null) AdsCacheManager.instance.addPendingAd(adId, ad)
        }
    }

    /**
     * pause and resume forward to the current ad only; nothing happens when none has been shown.
     */
    override fun pause() {
        if (currentNativeAd != null) {
            currentNativeAd?.onPause()
        }
    }

    override fun resume() {
        if (currentNativeAd != null) {
            currentNativeAd?.onResume()
        }
    }

    /**
     * Always returns null; this class builds its views through its constructors and loadAd, not
     * through this method.
     */
    override fun createAdView(
        context: Context,
        mediaViewWidthPx: Int,
        mediaViewHeightPx: Int,
        adId: String,
        callback: ((Boolean) -> Unit)?
    ): View? = null
}
