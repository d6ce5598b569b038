/*
 * Shows a native ad inside a FrameLayout: it requests ads through TYNative and renders them into a
 * TYNativeAdView container found in a DialogNativeAdView layout. loadAd creates the renderer and
 * container on first use. It shows any pending or cached ad for the id, then starts a new request
 * using the configured width and height. When a load succeeds, the ad is shown at once if the view
 * is attached and has a container; otherwise it is parked as a pending ad in AdsCacheManager for
 * the next loadAd. showAd moves the container under this view, replaces and destroys the previous
 * ad, wires the event and dislike listeners, and renders the ad as either self-rendered or
 * template. The view stays GONE until showAd makes it visible.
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
 * CN:统一渲染的广告视图
 */
class TopOnDialogNativeUnifiedView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr), AdBannerView, TYNativeNetworkListener {
    private val TAG = "TopOnDialogNativeUnifiedView"
    private val ctx: Context = context
    /**
     * Replaced with a fresh instance on every loadAd, with this view as its network listener.
     */
    private var atNative: TYNative? = null
    /**
     * Resolved lazily from the renderer's layout, so it stays null until dialogRender exists.
     */
    private var adView: TYNativeAdView? = null
    private var dialogRender: DialogNativeAdView? = null
    /**
     * Set by the attach and detach callbacks; onNativeAdLoaded checks it to choose between showing
     * a new ad now or parking it as pending.
     */
    private var attachToWindow = false
    /**
     * The ad now bound to the container; showAd destroys it before replacing it, and pause, resume
     * and destroy forward to it.
     */
    private var currentNativeAd: NativeAd? = null
    /**
     * Created lazily; it is added to this view only on the first impression and is shown and
     * hidden together with this view.
     */
    private var tipView: View? = null
    private var mediaViewWidthPx: Int = -1 // CN:布局的 View 宽
    private var mediaViewHeightPx: Int = -1 // CN:布局的 View 高
    /**
     * Used as the key for the pending, cached and status entries, and for every tracking call.
     */
    private var adId: String = ""
    /**
     * Reports true on load success and false on load failure, before any caching or display
     * happens.
     */
    private var nativeLoadAdResult: ((Boolean) -> Unit)? = null

    /**
     * 获取 UnifiedNativeAdView 广告渲染视图
     */
    private fun getUnifiedNativeAdView(): TYNativeAdView? {
        // If dialogRender is still null, adView stays null here and the lookup is tried again on
        // the next call.
        if (adView == null) {
            val rootView = dialogRender?.getRootView()
            adView = rootView?.findViewById(R.id.native_ad_view)
        }
        if (tipView == null) {
            tipView = AdTipViewFactory.createAdTipView(context)
        }
        return adView
    }

    /**
     * 移除原来的视图，重新添加 UnifiedNativeAdView 视图
     */
    fun refreshAdView() {
        // Clears every child, including an attached tip view, before the container is added again.
        removeAllViews()
        adView = getUnifiedNativeAdView()
        updateLayoutParams()
        addView(adView)
    }

    /**
     * 刷新布局参数：宽度占满父布局，高度为包裹内容
     */
    fun updateLayoutParams() {
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        adView?.layoutParams = params
    }

    /**
     * 展示广告
     */
    fun showAd(nativeAd: NativeAd?, adView: TYNativeAdView?) {
        LogDelegate.instance.info(TAG, "showAd start nativeAd $nativeAd \n adView $adView")
        setVisibility(View.VISIBLE)
        tipView?.setVisibility(View.VISIBLE)
        nativeAd?.let {
            try {
                val adViewParent = adView?.parent
                // Detaches the container from any other ViewGroup, because a view can have only
                // one parent and addView would otherwise fail.
                if (adViewParent != null && adViewParent != this@TopOnDialogNativeUnifiedView && adViewParent is ViewGroup) {
                    val areEqual = adViewParent == this@TopOnDialogNativeUnifiedView
                    LogDelegate.instance.info(TAG, "adView.parent this $areEqual ${TopOnDialogNativeUnifiedView::class.java.name}")
                    (adViewParent as ViewGroup).removeView(adView)
                }
                // A container with no parent is attached back beneath the tip view.
                if (adView != null && adView.parent == null) {
                    addView(adView, 0)
                }
            } catch (e: Exception) {
                LogDelegate.instance.info(TAG, "showAd error $e")
            }
            // Destroys the previous ad before the new one takes its place, so only one ad stays
            // bound to the container.
            currentNativeAd?.destory()
            currentNativeAd = nativeAd
            nativeAd.setNativeEventListener(object : TYNativeEventExListener {
                override fun onAdImpressed(view: TYNativeAdView, adInfo: TYAdInfo) {
                    LogDelegate.instance.info(TAG, "onAdImpressed adId:$adId, entity $adInfo")
                    if (tipView != null) {
                        if (tipView?.parent == null) {
                            this@TopOnDialogNativeUnifiedView.addView(tipView)
                        }
                    }
                    AdTracker.trackShowSuccess(adId, toAdInfoMap(adInfo))
                    // Once an ad has been seen, it is dropped from the cache so that showCachedAd
                    // cannot show it again.
                    AdsCacheManager.instance.removeCachedAd(currentNativeAd)
                }

                override fun onAdVideoStart(view: TYNativeAdView) {
                    LogDelegate.instance.info(TAG, "onAdVideoStart")
                }

                override fun onAdVideoEnd(view: TYNativeAdView) {
                    LogDelegate.instance.info(TAG, "onAdVideoEnd")
                }

                override fun onAdVideoProgress(view: TYNativeAdView, progress: Int) {
                    LogDelegate.instance.info(TAG, "onAdVideoProgress progress:$progress")
                }

                override fun onAdClicked(view: TYNativeAdView, adInfo: TYAdInfo) {
                    LogDelegate.instance.info(TAG, "onAdClicked adId:$adId")
                    AdTracker.trackClick(adId)
                }

                override fun onDeeplinkCallback(
                    view: TYNativeAdView,
                    adInfo: TYAdInfo,
                    success: Boolean,
                ) {
                }
            })
            currentNativeAd?.setDislikeCallbackListener(object : TYNativeDislikeListener {
                override fun onAdCloseButtonClick(view: TYNativeAdView, adInfo: TYAdInfo) {
                    LogDelegate.instance.info(TAG, "onAdClosed adId:" + adId)
                    // Dismissing removes the container from its parent and clears its children;
                    // this host view keeps its own visibility.
                    if (view.parent != null) {
                        (view.parent as ViewGroup).removeView(view)
                        view.removeAllViews()
                    }
                }
            })
            currentNativeAd.let {
                try {
                    it?.let {
                        val prepareInfo = TYNativePrepareInfo()
                        val boolNativeExpress = it.isNativeExpress //是否为模板渲染
                        // With self-rendering, the container is filled only when the renderer
                        // supplies a self-render view. prepare still runs afterwards either way.
                        if (!boolNativeExpress) { //自渲染
                            val renderView: View? = dialogRender?.getSelfRenderView()
                            if (renderView != null) {
                                dialogRender?.renderAdView(it, prepareInfo)
                                it.renderAdContainer(adView, renderView)
                            }
                        } else { //模板渲染
                            // Template ads draw their own content, so the renderer's views for
                            // this ad are hidden and the container is rendered with no custom
                            // view.
                            dialogRender?.hideAdViews(it)
                            it.renderAdContainer(adView, null)
                        }
                        // Runs for both rendering modes with the same prepareInfo; for
                        // self-rendered ads, the renderer filled it in just before.
                        it.prepare(adView, prepareInfo)
                    }
                } catch (e: Exception) {
                    LogDelegate.instance.info(TAG, "showAd exception ${e.message}")
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 显示缓存中的广告信息
     */
    fun showCachedAd(adId: String) {
        // Does nothing unless the container already exists; loadAd guarantees this by calling
        // refreshAdView first.
        val nativeAd: NativeAd? = AdsCacheManager.instance.getAd(adId)
        val adView = adView
        if (nativeAd != null && adView != null) {
            showAd(nativeAd, adView)
        }
    }

    override fun destroy() {
        currentNativeAd?.destory()
    }

    override fun createAdView(
        context: Context,
        width: Int,
        height: Int,
        adId: String,
        nativeLoadAdResult: ((Boolean) -> Unit)?
    ): View? {
        return null
    }

    override fun loadAd() {
        if (dialogRender == null) {
            dialogRender = DialogNativeAdView(ctx)
        }
        this.adId = adId
        // Only the first load builds the container. It then hides this view and the tip view until
        // an ad is actually shown.
        if (adView == null) {
            refreshAdView()
            setVisibility(View.GONE)
            tipView?.setVisibility(View.GONE)
        }
        // An ad parked by onNativeAdLoaded while this view was detached takes priority over a
        // cached ad. The cached path is tried only when no pending ad exists or the container is
        // missing.
        val pendingAd = AdsCacheManager.instance.takePendingAd(adId)
        if (pendingAd != null && adView != null) {
            LogDelegate.instance.info(TAG, "loadAd showPendingAd $pendingAd")
            showAd(pendingAd, adView)
        } else {
            LogDelegate.instance.info(TAG, "loadAd showCacheAd")
            showCachedAd(adId)
        }
        atNative = TYNative(ctx, adId, this)
        atNative?.setAdSourceStatusListener(object : TYAdSourceStatusListener {
            override fun onAdSourceAttempt(adInfo: TYAdInfo?) {
            }

            override fun onAdSourceLoadFilled(adInfo: TYAdInfo?) {
                LogDelegate.instance.info(TAG, "onAdSourceBiddingFilled adInfo $adInfo")
            }

            override fun onAdSourceLoadFail(adInfo: TYAdInfo?, error: AdError?) {
                LogDelegate.instance.info(TAG, "onAdSourceLoadFail code ${error?.code} desc ${error?.desc}")
            }

            override fun onAdSourceBiddingAttempt(adInfo: TYAdInfo?) {
            }

            override fun onAdSourceBiddingFilled(adInfo: TYAdInfo?) {
                LogDelegate.instance.info(TAG, "onAdSourceBiddingFilled adInfo $adInfo")
            }

            override fun onAdSourceBiddingFail(adInfo: TYAdInfo?, error: AdError?) {
                LogDelegate.instance.info(TAG, "onAdSourceBiddingFail code ${error?.code} desc ${error?.desc}")
            }
        })
        val localMap = HashMap<String, Any>()
        // A size of zero or less is replaced by WRAP_CONTENT. For example, -1 becomes
        // WRAP_CONTENT, while 300 is passed through as 300 px.
        val currentAdWidthPx = if (mediaViewWidthPx <= 0) ViewGroup.LayoutParams.WRAP_CONTENT else mediaViewWidthPx
        localMap["key_width"] = currentAdWidthPx
        val currentAdHeightPx = if (mediaViewHeightPx <= 0) ViewGroup.LayoutParams.WRAP_CONTENT else mediaViewHeightPx
        localMap["key_height"] = currentAdHeightPx
        atNative?.setLocalExtra(localMap)
        // The request goes out even when a pending or cached ad was just shown; its result arrives
        // in onNativeAdLoaded or onNativeAdLoadFail.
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

    override fun onNativeAdLoaded() {
        nativeLoadAdResult?.invoke(true)
        LogDelegate.instance.info(TAG, "onNativeAdLoaded === adId:$adId")
        val nextNativeAd: NativeAd? = atNative?.nativeAd
        // The loaded ad is cached under its ad source id, not under adId, and only when that id is
        // non-null.
        nextNativeAd?.adInfo?.adsourceId?.let {
            AdsCacheManager.instance.cacheAd(it, nextNativeAd)
        }
        AdTracker.trackRequestSuccess(adId)
        // The ad is shown at once only when the container exists and the view is attached.
        // Otherwise it is stored as pending under adId for the next loadAd.
        if (adView != null && attachToWindow) {
            nextNativeAd?.let {
                AdsCacheManager.instance.setStatusCode(adId, 925)
            }
            showAd(nextNativeAd, adView)
        } else {
            nextNativeAd?.let {
                AdsCacheManager.instance.addPendingAd(adId, it)
            }
        }
    }

    override fun onNativeAdLoadFail(adError: AdError?) {
        nativeLoadAdResult?.invoke(false)
        AdTracker.trackRequestFailure(adId, adError?.code, adError?.fullErrorInfo)
        LogDelegate.instance.info(TAG, "onNativeAdLoadFail === errorCode ${adError?.fullErrorInfo}")
        val store = AdsCacheManager.instance
        val cachedAd = store.getAd(adId)
        // This view is hidden only when no cached ad exists for adId, so a failed refresh leaves
        // any ad already shown in place.
        cachedAd ?: run {
            store.setStatusCode(adId, -925)
            setVisibility(View.GONE)
            tipView?.setVisibility(View.GONE)
        }
    }

    /**
     * Forwards the host's lifecycle to the current ad only; atNative is not affected.
     */
    override fun pause() {
        currentNativeAd?.onPause()
    }

    override fun resume() {
        currentNativeAd?.onResume()
    }

    /**
     * Convenience form that passes a null AttributeSet to the constructor below.
     */
    constructor(
        context: Context,
        mediaViewWidthPx: Int = -1,
        mediaViewHeightPx: Int = -1,
        adId: String,
        nativeLoadAdResult: ((Boolean) -> Unit)? = null,
    ) : this(context, null, mediaViewWidthPx, mediaViewHeightPx, adId, nativeLoadAdResult)

    /**
     * Calls the primary constructor with defStyleAttr 0. Field initializers have already run
     * before this body, so the values set here override their defaults.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        mediaViewWidthPx: Int, /* CN:布局的 View 宽，大于 0 时生效，否则使用 WRAP_CONTENT */
        mediaViewHeightPx: Int, /* CN:布局的 View 高，大于 0 时生效，否则使用 WRAP_CONTENT */
        adId: String,
        nativeLoadAdResult: ((Boolean) -> Unit)? = null,
    ) : this(context, attrs, 0) {
        this.nativeLoadAdResult = nativeLoadAdResult
        /*指定布局的宽高*/
        this.mediaViewWidthPx = mediaViewWidthPx
        this.mediaViewHeightPx = mediaViewHeightPx
        this.adId = adId
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setVisibility(View.GONE)
        tipView?.setVisibility(View.GONE)
    }
}
