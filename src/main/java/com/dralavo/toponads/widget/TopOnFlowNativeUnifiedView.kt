/*
 * Shows a native feed ad inside a FrameLayout. loadAd builds the render helper and ad container,
 * shows any pending ad for the slot, then sends a new request with size extras. The load callbacks
 * either show the loaded ad at once, when the container exists and the view is attached, or store
 * it as pending. On failure they fall back to a cached ad. showAd moves the container into this
 * view, destroys the previous ad, attaches impression, click and close listeners, then renders and
 * prepares the new ad. pause, resume and destroy are passed on to the current ad.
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
import adloader.AdBannerView
import annotation.source.AdTracker
import ads.topon.LogDelegate
import nativead.FlowNativeAdView

/**信息流广告布局
 */
class TopOnFlowNativeUnifiedView : FrameLayout, AdBannerView, TYNativeNetworkListener {

    private val TAG = TopOnFlowNativeUnifiedView::class.java.simpleName
    private val ctx: Context
    /**
     * The container is looked up lazily by R.id.native_ad_view in the render helper's root view,
     * so it stays null until loadAd has created dialogRender.
     */
    private var adView: TYNativeAdView? = null

    /**
     * A new loader is created on every loadAd call, and onNativeAdLoaded reads the loaded ad back
     * from it.
     */
    private var atNative: TYNative? = null
    private var dialogRender: FlowNativeAdView? = null

    /**
     * Called with true on load success and false on failure, before any display or fallback runs.
     */
    private var nativeLoadAdResult: ((Boolean) -> Unit)? = null


    /**
     * Set by the attach and detach overrides; onNativeAdLoaded shows the ad immediately only while
     * this is true.
     */
    private var attachToWindow = false

    /**
     * Created once in getUnifiedNativeAdView, but it is added to the layout only on the first
     * impression.
     */
    private var tipView: View? = null
    private var adId: String = ""
    /**
     * A value of -1 means no size was given; loadAd turns any value of zero or less into a
     * default.
     */
    private var mediaViewWidthPx: Int
    private var mediaViewHeightPx: Int

    /**
     * Layout-inflation constructor: adId stays empty, both sizes stay -1 and there is no result
     * callback.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr) {
        this.ctx = context
        mediaViewWidthPx = -1
        mediaViewHeightPx = -1

    }

    constructor(
        context: Context,
        mediaViewWidthPx: Int = -1,
        mediaViewHeightPx: Int = -1,
        adId: String,
        nativeLoadAdResult: ((Boolean) -> Unit)? = null,
    ) : this(
        context,
        attrs = null,
        mediaViewWidthPx,
        mediaViewHeightPx,
        adId,
        nativeLoadAdResult,
    )

    /**
     * Chains to the three-argument constructor first, so the defaults are set before the given
     * values overwrite them. The layout params set here mean match width and wrap height.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        mediaViewWidthPx: Int,
        mediaViewHeightPx: Int,
        adId: String,
        nativeLoadAdResult: ((Boolean) -> Unit)? = null,
    ) : this(context, attrs, 0) {
        this.nativeLoadAdResult = nativeLoadAdResult
        this.mediaViewWidthPx = mediaViewWidthPx
        this.mediaViewHeightPx = mediaViewHeightPx
        this.adId = adId

        layoutParams = ViewGroup.LayoutParams(-1, -2)
    }


    /**
     * Returns null while dialogRender is null. It also creates the tip view once as a side effect.
     */
    private fun getUnifiedNativeAdView(): TYNativeAdView? {
        if (adView == null) {
            adView = dialogRender?.getRootView()?.findViewById(R.id.native_ad_view)

        }
        if (tipView == null) {
            tipView = AdTipViewFactory.createAdTipView(getContext())
        }
        return adView
    }

    /**
     * Removes every child, including an added tip view, before re-adding the container. loadAd
     * calls this only after dialogRender exists.
     */
    fun refreshAdView() {
        removeAllViews()
        adView = getUnifiedNativeAdView()
        applyLayoutParams()
        addView(adView)
    }

    fun applyLayoutParams() {
        adView?.layoutParams = ViewGroup.LayoutParams(-1, -2)
    }

    /**展示广告，并移除旧广告*/
    fun showAd(nativeAd: NativeAd?, adView: TYNativeAdView?) {
        // The view and tip are made visible even when nativeAd is null; in that case nothing else
        // happens.
        visibility = View.VISIBLE
        tipView?.visibility = View.VISIBLE
        if (nativeAd != null) {
            try {
                val parent = adView?.getParent()
                // A View can have only one parent, so the container is detached from any other
                // ViewGroup first; otherwise addView would throw IllegalStateException.
                if (null != parent && parent != this@TopOnFlowNativeUnifiedView && parent is ViewGroup) {
                    LogDelegate.instance.info(
                        TAG,
                        "adView.parent this false, ${TopOnFlowNativeUnifiedView::class.java.name}"
                    )
                    parent.removeView(adView)
                }
                // A container with no parent is attached back beneath the tip view.
                if (adView != null && adView.parent == null) {
                    addView(adView, 0)
                }
            } catch (e: Exception) {
                LogDelegate.instance.info(TAG, "FlowNativeUnifiedView showAd error:$e")
            }

            //记录日志
            LogDelegate.instance.info(
                TAG,
                "FlowNativeUnifiedView showAd currentNativeAd $currentNativeAd \n => nativeAd $nativeAd "
            )

            // The previous ad is destroyed before the reference is replaced, so only one ad stays
            // live per view.
            currentNativeAd?.destory()
            currentNativeAd = nativeAd
            // The listeners read currentNativeAd when each callback fires, not when they are
            // registered.
            currentNativeAd?.setNativeEventListener(object : TYNativeEventExListener {
                override fun onAdImpressed(view: TYNativeAdView, entity: TYAdInfo) {
                    //AdTipView只显示一次
                    if (tipView != null && tipView?.parent == null) {
                        this@TopOnFlowNativeUnifiedView.addView(tipView)
                    }
                    //记录日志
                    LogDelegate.instance.info(TAG, "onAdImpressed adId:$adId， adInfo $entity")
                    // The impression is tracked under this view's slot adId, and the ad is then
                    // removed from AdsCacheManager.
                    AdTracker.trackShowSuccess(adId, toAdInfoMap(entity))
                    AdsCacheManager.instance.removeCachedAd(currentNativeAd)
                }

                override fun onDeeplinkCallback(
                    view: TYNativeAdView,
                    adInfo: TYAdInfo,
                    isSuccess: Boolean,
                ) {
                }

                override fun onAdClicked(view: TYNativeAdView, entity: TYAdInfo) {
                    LogDelegate.instance.info(TAG, "onAdClicked adId:${entity.getAdsourceId()}")
                    // The click is tracked under the slot adId, while the log line shows the ad
                    // source id.
                    AdTracker.trackClick(adId)
                }

                override fun onAdVideoStart(view: TYNativeAdView) {
                    LogDelegate.instance.info(TAG, "onAdVideoStart")
                }

                override fun onAdVideoEnd(view: TYNativeAdView) {
                    LogDelegate.instance.info(TAG, "onAdVideoEnd")
                }

                override fun onAdVideoProgress(view: TYNativeAdView, i: Int) {
                    LogDelegate.instance.info(TAG, "onAdVideoProgress progress:$i")
                }


            })

            currentNativeAd?.setDislikeCallbackListener(object : TYNativeDislikeListener {
                override fun onAdCloseButtonClick(view: TYNativeAdView, entity: TYAdInfo) {
                    LogDelegate.instance.info(TAG, "onAdClosed adId:${entity.getAdsourceId()}")
                    // Closing detaches the container and empties it. A later showAd re-adds the
                    // container because its parent is then null.
                    if (view.parent != null) {
                        val view1 = view.getParent() as ViewGroup
                        view1.removeView(view)
                        view.removeAllViews()
                    }
                }
            })
            try {

                currentNativeAd?.let { nativeAd ->
                    val prepareInfo = TYNativePrepareInfo()
                    // Self-rendered ads are filled through the helper's custom view, and template
                    // ads get a null custom view.
                    if (!nativeAd.isNativeExpress) {
                        //方式一 自渲染
                        dialogRender?.getSelfRenderView()?.let { selfRenderView ->

                            dialogRender?.renderAdView(nativeAd, prepareInfo)
                            nativeAd.renderAdContainer(
                                adView,
                                selfRenderView
                            )
                        }
                    } else {
                        //方式二 模板渲染
                        dialogRender?.hideAdViews(nativeAd)
                        nativeAd.renderAdContainer(adView, null)
                    }
                    // prepare runs on both branches. In the self-render path, prepareInfo has
                    // first been passed to renderAdView.
                    nativeAd.prepare(adView, prepareInfo)

                }

            } catch (e: Exception) {
                LogDelegate.instance.info(TAG, "showAd exception ${e.message}" )
                e.printStackTrace()
            }
            // The container is made visible even if rendering threw an exception.
            adView?.visibility = View.VISIBLE
        }


    }

    private var currentNativeAd: NativeAd? = null

    /**
     * Only the current ad is destroyed; the loader in atNative is left as it is.
     */
    override fun destroy() {
        currentNativeAd?.destory()
    }

    override fun loadAd() {

        if (dialogRender == null) {
            dialogRender = FlowNativeAdView(ctx)
        }
        this.adId = adId
        if (adView == null) {
            refreshAdView()
        }
        //检查是否有针对当前广告位的缓存广告
        val ad = AdsCacheManager.instance.takePendingAd(adId)
        // A pending ad is shown at once, and a fresh request is still sent below.
        if (ad != null && adView != null) {
            LogDelegate.instance.info(TAG, "pending ad show")
            showAd(ad, adView)
        }


        // Passing this as the network listener routes results to onNativeAdLoaded and
        // onNativeAdLoadFail.
        val tyn = TYNative(ctx, adId, this)
        tyn.setAdSourceStatusListener(object : TYAdSourceStatusListener {

            override fun onAdSourceAttempt(info: TYAdInfo?) {
            }

            override fun onAdSourceBiddingAttempt(info: TYAdInfo?) {
            }

            override fun onAdSourceBiddingFail(info: TYAdInfo?, err: AdError?) {
                LogDelegate.instance.info(
                    TAG,
                    "onAdSourceBiddingFail code ${err?.code} desc ${err?.desc}"
                )
            }

            override fun onAdSourceBiddingFilled(info: TYAdInfo?) {
                LogDelegate.instance.info(TAG, "onAdSourceBiddingFilled adInfo $info")
            }

            override fun onAdSourceLoadFail(info: TYAdInfo?, err: AdError?) {
                LogDelegate.instance.info(
                    TAG,
                    "onAdSourceLoadFail code ${err?.code} desc ${err?.desc}"
                )
            }

            override fun onAdSourceLoadFilled(info: TYAdInfo?) {
                LogDelegate.instance.info(TAG, "onAdSourceBiddingFilled adInfo $info")
            }

        })
        atNative = tyn


        // For example, width 0 becomes -1, and height 300 stays 300 while height -1 becomes
        // WRAP_CONTENT.
        val finalWidthPx = when {
            mediaViewWidthPx > 0 -> mediaViewWidthPx
            else -> -1
        }

        val finalHeightPx = when {
            mediaViewHeightPx > 0 -> mediaViewHeightPx
            else -> ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // The final sizes are passed to the loader as local extras under these two keys.
        val map = HashMap<String, Any>()
        map["key_width"] = finalWidthPx
        map["key_height"] = finalHeightPx
        atNative?.setLocalExtra(map)

        //加载广告请求
        atNative?.makeAdRequest()
        LogDelegate.instance.info(TAG, "atNative $atNative makeAdRequest")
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

    override fun onNativeAdLoadFail(errorCode: AdError?) {
        nativeLoadAdResult?.invoke(false)
        AdTracker.trackRequestFailure(adId, errorCode?.code, errorCode?.fullErrorInfo)
        LogDelegate.instance.info(
            TAG,
            "onNativeAdLoadFail === errorCode ${errorCode?.fullErrorInfo}"
        )
        // This is the fallback for a failed request. The status code is set only when no cached ad
        // exists.
        val ad = AdsCacheManager.instance.getAd(adId)
        if (ad != null) {
            showAd(ad, adView)
        } else {
            AdsCacheManager.instance.setStatusCode(adId, -925)
        }

    }

    override fun onNativeAdLoaded() {
        nativeLoadAdResult?.invoke(true)
        // getNativeAd is read only when a loader exists; a null result ends the method after
        // logging.
        val ad = (if (atNative != null) atNative?.getNativeAd() else null)

        //记录日志
        LogDelegate.instance.info(TAG, "onNativeAdLoaded === adId:$adId，nativeAd $ad")
        ad ?: return
        // The cache key is the ad source id. The lambda parameter shadows the slot adId, which the
        // tracking below still uses.
        ad.adInfo?.adsourceId?.let { adId ->
            AdsCacheManager.instance.cacheAd(adId, ad)
        }
        //记录加载成功
        AdTracker.trackRequestSuccess(adId)
        // If the view is unattached or has no container, the ad is stored as pending under the
        // slot id, and the next loadAd takes it with takePendingAd.
        if (adView != null && attachToWindow) {
            AdsCacheManager.instance.setStatusCode(adId, 925)
            showAd(ad, adView)
        } else {
            AdsCacheManager.instance.addPendingAd(adId, ad)
        }

    }

    /**
     * pause and resume affect only the ad currently shown.
     */
    override fun pause() {
        currentNativeAd?.onPause()
    }

    override fun resume() {
        currentNativeAd?.onResume()
    }
    /**
     * This factory always returns null; instances come from the constructors.
     */
    override fun createAdView(
        context: Context,
        mediaViewWidthPx: Int,
        mediaViewHeightPx: Int,
        adId: String,
        nativeLoadAdResult: ((Boolean) -> Unit)?,
    ): View? = null

}
