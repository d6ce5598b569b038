/*
 * Shows a native banner ad inside a FrameLayout. loadAd creates the render layout and its ad
 * container, shows any pending or cached ad for adId, then starts a TYNative request sized by the
 * width and height extras. The load callbacks either pass the ad to showAd, when the view is
 * attached and the container exists, or store it in AdsCacheManager as a pending ad for the next
 * loadAd. showAd moves the container into this view, replaces currentNativeAd, sets up impression,
 * click and close listeners, and renders either a self-rendered or an express ad. The view stays
 * GONE until showAd runs, and pause, resume and destroy are passed on to the current ad.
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
 * 广告封装 所有使用 横幅 展示广告的容器
 */
class TopOnNativeBannerUnifiedView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr), AdBannerView, TYNativeNetworkListener {

    private val TAG = "TopOnNativeBannerUnifiedView"

    private val ctx: Context = context

    /**
     * A value of zero or less means no fixed size. loadAd turns width 0 into MATCH_PARENT, while a
     * height of 300 is sent unchanged as key_height.
     */
    private var mediaViewWidthPx: Int = -1
    private var mediaViewHeightPx: Int = -1
    private var adId: String = ""

    /**
     * Created together with the container in unifiedNativeAdView, but added to this view only on
     * the first impression.
     */
    private var tipView: View? = null
    private var adView: TYNativeAdView? = null
    private var atNative: TYNative? = null
    private var dialogRender: DialogNativeAdView? = null
    /**
     * The ad currently owned by this view. showAd destroys it before replacing it, and destroy
     * releases it.
     */
    private var currentNativeAd: NativeAd? = null

    // 从渲染布局中按 id native_ad_view 查找广告容器
    private val unifiedNativeAdView: TYNativeAdView?
        get() {
            // The container is looked up only once. It stays null until loadAd has created
            // dialogRender, and each lookup also creates tipView once.
            adView ?: run {
                adView = dialogRender?.getRootView()?.findViewById(R.id.native_ad_view)
            }

            tipView ?: run {
                tipView = AdTipViewFactory.createAdTipView(context)
            }

            return adView
        }
    private var attachToWindow = false

    /**
     * @param context 上下文
     * @param mediaViewWidthPx 广告宽, 默认 -1
     * @param mediaViewHeightPx 广告高, 通常当列表使用时, px， 默认 -1（按 WRAP_CONTENT 处理）
     */
    constructor(
        context: Context,
        mediaViewWidthPx: Int = -1,
        mediaViewHeightPx: Int = -1,
        adId: String
    ) : this(context, null, mediaViewWidthPx, mediaViewHeightPx, adId)

    /**
     * Passes defStyleAttr 0 to the primary constructor, then stores sizing and adId. The view
     * starts GONE so it takes no space before an ad is shown.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        mediaViewWidthPx: Int,
        mediaViewHeightPx: Int,
        adId: String
    ) : this(context, attrs, 0) {
        this.mediaViewWidthPx = mediaViewWidthPx
        this.mediaViewHeightPx = mediaViewHeightPx
        this.adId = adId
        this.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        this.visibility = GONE
        tipView?.visibility = GONE
    }

    /**
     * Clears all children first, so the container ends up as the only child and is never added
     * twice.
     */
    private fun refreshAdView() {
        this.removeAllViews()
        this.adView = unifiedNativeAdView
        updateAdLayoutParams()
        this.addView(adView)
    }

    private fun updateAdLayoutParams() {
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        adView?.layoutParams = layoutParams
    }

    /**
     * The view and tip are made visible before the null check, so a null ad still leaves this view
     * shown, but empty.
     */
    private fun showAd(
        nativeAd: NativeAd?,
        adView: TYNativeAdView?
    ) {
        this.visibility = VISIBLE
        tipView?.visibility = VISIBLE
        if (nativeAd == null) {
            return
        }

        try {
            adView?.let {
                val parent = adView.parent
                // A View can have only one parent, so the container is removed from any other
                // parent before addView. Otherwise addView would throw IllegalStateException.
                if (parent != null && parent != this) {
                    if (parent is ViewGroup) {
                        LogDelegate.instance.info(
                            TAG,
                            "adView.parent this false, " + TopOnNativeBannerUnifiedView::class.java.name
                        )
                        parent.removeView(adView)
                    }
                }
                // A container with no parent is attached back beneath the tip view.
                if (it.parent == null) {
                    // Index 0 keeps the container under the tip view, which is appended later in
                    // onAdImpressed.
                    this.addView(it, 0)
                }
            }
        } catch (e: Exception) {
            LogDelegate.instance.info(TAG, "NativeBannerUnifiedView showAd error:$e")
        }

        // The previous ad is destroyed before the new one takes its place.
        currentNativeAd?.destory()
        currentNativeAd = nativeAd
        nativeAd.setNativeEventListener(object : TYNativeEventExListener {
            override fun onAdImpressed(adView: TYNativeAdView, entity: TYAdInfo) {
                // The tip is added only when it has no parent, so repeated impressions don't add
                // it twice.
                if (tipView != null && tipView?.parent == null) {
                    // 广告的 Ad tip view
                    this@TopOnNativeBannerUnifiedView.addView(tipView)
                }

                LogDelegate.instance.info(TAG, "onAdImpressed adId:" + entity.adsourceId)
                AdTracker.trackShowSuccess(adId, toAdInfoMap(entity))
                // After an impression the shown ad is dropped from the AdsCacheManager cache.
                AdsCacheManager.instance.removeCachedAd(currentNativeAd)
            }

            override fun onAdVideoEnd(adView: TYNativeAdView) {
                LogDelegate.instance.info(TAG, "onAdVideoEnd")

            }

            override fun onAdClicked(adView: TYNativeAdView, entity: TYAdInfo) {
                LogDelegate.instance.info(TAG, "onAdClicked adId:" + entity.adsourceId)
                AdTracker.trackClick(adId)
            }

            override fun onAdVideoStart(adView: TYNativeAdView) {
                LogDelegate.instance.info(TAG, "onAdVideoStart")

            }

            override fun onAdVideoProgress(adView: TYNativeAdView, progress: Int) {
                LogDelegate.instance.info(TAG, "onAdVideoProgress progress:$progress")
            }

            override fun onDeeplinkCallback(adView: TYNativeAdView, adInfo: TYAdInfo, isSuccess: Boolean) {
            }
        })

        currentNativeAd?.setDislikeCallbackListener(object : TYNativeDislikeListener {
            // Removes the closed container from its parent and clears its children. This view
            // itself keeps its current visibility.
            override fun onAdCloseButtonClick(adView: TYNativeAdView, entity: TYAdInfo) {
                LogDelegate.instance.info(TAG, "onAdClosed adId:$adId")
                adView.parent?.apply {
                    (this as ViewGroup).removeView(adView)
                    adView.removeAllViews()
                }
            }
        })

        try {
            currentNativeAd?.let { ad ->
                val nativePrepareInfo = TYNativePrepareInfo()
                // Self-rendered ads need dialogRender's self-render view. If that view is null,
                // nothing is rendered, but prepare still runs. Express ads render with a null
                // root.
                if (!ad.isNativeExpress) {
                    val root = dialogRender?.getSelfRenderView()
                    if (root != null) {
                        dialogRender?.renderAdView(ad, nativePrepareInfo)
                        ad.renderAdContainer(adView, root)
                    }
                } else {
                    ad.renderAdContainer(adView, null)
                }
                ad.prepare(adView, nativePrepareInfo)
            }
        } catch (e: Exception) {
            LogDelegate.instance.info(TAG, "showAd ${e.message}")
            e.printStackTrace()
        }

        adView?.visibility = VISIBLE
    }

    /**
     * Does nothing unless both a cached ad and the container exist.
     */
    private fun showCachedAd(adId: String) {
        val ad = AdsCacheManager.instance.getAd(adId)
        if (ad != null && adView != null) {
            showAd(ad, adView)
        }
    }

    override fun destroy() {
        currentNativeAd?.destory()
    }

    /**
     * The order matters. The render layout has to exist before refreshAdView can find the
     * container, and any stored ad is shown before a new request starts.
     */
    override fun loadAd() {
        if (dialogRender == null) {
            dialogRender = DialogNativeAdView(ctx)
        }

        // The container is built only once, then hidden again until showAd makes it visible.
        if (adView == null) {
            refreshAdView()
            this.visibility = GONE
            tipView?.visibility = GONE
        }

        // show ad
        val ad = AdsCacheManager.instance.takePendingAd(adId)
        if (ad != null && adView != null) {
            LogDelegate.instance.info(TAG, "pending ad show")
            showAd(ad, adView)
        } else {
            showCachedAd(adId)
        }
        // A new TYNative is created on every call, with this view as its load listener.
        atNative = TYNative(ctx, adId, this)
        val pxW = if (mediaViewWidthPx <= 0) LayoutParams.MATCH_PARENT else mediaViewWidthPx
        val pxH = if (mediaViewHeightPx <= 0) LayoutParams.WRAP_CONTENT else mediaViewHeightPx

        val map: MutableMap<String, Any> = HashMap()
        map["key_width"] = pxW
        map["key_height"] = pxH
        atNative?.setLocalExtra(map)
        atNative?.makeAdRequest()
        AdTracker.trackRequest(adId)
    }

    override fun createAdView(
        context: Context,
        mediaWidth: Int,
        mediaHeight: Int,
        adId: String,
        callback: ((Boolean) -> Unit)?
    ): View? {
        return null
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
     * Each failure is tracked and logged.
     */
    override fun onNativeAdLoadFail(adError: AdError?) {
        AdTracker.trackRequestFailure(
            adId,
            adError?.code,
            adError?.fullErrorInfo
        )
        LogDelegate.instance.info(TAG, "onNativeAdLoadFail errorCode "+ adError?.fullErrorInfo)

        // If AdsCacheManager still has an ad for adId, the view and status code are left as they
        // are. Otherwise the status code is set to -925 and the view is hidden.
        val ad = AdsCacheManager.instance.getAd(adId)
        if (ad != null) {
            return
        }
        AdsCacheManager.instance.setStatusCode(adId, -925)
        this.visibility = GONE
        tipView?.visibility = GONE
    }

    override fun onNativeAdLoaded() {
        val nativeAd = atNative?.nativeAd
        // The ad is cached under its adsourceId, not under adId.
        nativeAd?.adInfo?.adsourceId?.let {
            AdsCacheManager.instance.cacheAd(it, nativeAd)
        }
        AdTracker.trackRequestSuccess(adId)
        // When the view is detached or has no container, the ad is stored as pending for adId, and
        // the next loadAd shows it.
        if (adView == null || !attachToWindow) {
            if (nativeAd != null) {
                AdsCacheManager.instance.addPendingAd(adId, nativeAd)
            }
            return
        }

        if (nativeAd != null) {
            // The status code 925 is set only when a native ad is actually present.
            AdsCacheManager.instance.setStatusCode(adId, 925)
        }
        LogDelegate.instance.info(TAG, "onNativeAdLoaded adId:" + adId)
        showAd(nativeAd, adView)
    }

    override fun pause() {
        currentNativeAd?.onPause()
    }

    override fun resume() {
        currentNativeAd?.onResume()
    }
}
