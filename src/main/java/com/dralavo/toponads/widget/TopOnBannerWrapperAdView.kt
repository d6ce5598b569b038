/*
 * Wraps a banner ad view in a FrameLayout that stays hidden until a banner loads. Loading waits
 * for the first global layout. A one-shot layout listener sets initialLayoutComplete and starts
 * loadBannerAd unless adHasLoaded is already true. loadAd loads at once only after that first
 * layout; before it, loadAd records false and the layout listener does the load. Banner events are
 * logged and reported to AdTracker. A tip view is added on the first show.
 */
package com.dralavo.toponads.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import ads.topon.LogDelegate
import com.dralavo.toponads.util.AdTipViewFactory
import com.dralavo.toponads.util.toAdInfoMap
import com.drarorex.banner.api.TYBannerExListener
import com.drarorex.banner.api.TYBannerView
import com.drarorex.core.api.AdError
import com.drarorex.core.api.TYAdInfo
import com.drarorex.core.api.TYNetworkConfirmInfo
import adloader.AdBannerView
import annotation.source.AdTracker

class TopOnBannerWrapperAdView : FrameLayout, AdBannerView {

    private val TAG: String = "TopOnBannerWrapperAdView"
    private val ctx: Context
    private val adView: TYBannerView

    private var tipView: View? = null

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // The three-argument constructor leaves adId null. The adId constructors set it after this
        // body ends, which is still before the layout callback can run.
        ctx = context
        removeAllViews()
        visibility = GONE

        adView = TYBannerView(context)

        tipView = AdTipViewFactory.createAdTipView(context = context)

        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams = params
        addView(adView, params)

        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener is removed on its first call, so this block runs at most once per
                // view.
                viewTreeObserver.removeOnGlobalLayoutListener(this)

                if (!initialLayoutComplete) {
                    initialLayoutComplete = true

                    // adHasLoaded becomes true only through loadAd after layout, so at this point
                    // it is normally false and the first layout starts the load.
                    if (!adHasLoaded) {
                        loadBannerAd()
                    }
                }
            }
        })
    }

    private var initialLayoutComplete = false
    private var adHasLoaded = false

    constructor(context: Context, adId: String) : this(context, null, adId)

    constructor(context: Context, attrs: AttributeSet?, adId: String) : this(context, attrs, 0) {
        this.adId = adId
    }

    private var adId: String? = null

    /**
     * The method to load banner ad
     */
    fun loadBannerAd() {
        adView.setPlacementId(adId)

        // A new tip view is made on each call; it is attached by onBannerShow below.
        val tipView = AdTipViewFactory.createAdTipView(context)

        adView.setBannerAdListener(object : TYBannerExListener {

            override fun onBannerLoaded() {
                LogDelegate.info(TAG, "onBannerLoaded adId:$adId")
                AdTracker.trackRequestSuccess(adId)
                // The wrapper was GONE since construction; it becomes visible only once a banner
                // has loaded.
                this@TopOnBannerWrapperAdView.visibility = VISIBLE
            }

            override fun onBannerFailed(adError: AdError?) {
                LogDelegate.info(TAG, "onBannerFailed error:${adError?.fullErrorInfo}, adId:$adId")
                // A failure is tracked only when it has a code, and the view stays GONE.
                adError?.code?.let {
                    AdTracker.trackRequestFailure(
                        adId,
                        it,
                        adError.fullErrorInfo
                    )
                }
            }

            override fun onBannerClicked(adInfo: TYAdInfo?) {
                LogDelegate.info(TAG, "onBannerClicked adId:$adId")
                AdTracker.trackClick(adId)
            }

            override fun onBannerShow(adInfo: TYAdInfo?) {
                // The parent check keeps the same tip view from being added twice when show events
                // repeat.
                if (tipView != null && tipView.parent == null) {
                    addView(tipView)
                }

                AdTracker.trackShowSuccess(adId, toAdInfoMap(adInfo))
            }

            override fun onBannerClose(adInfo: TYAdInfo?) {
                LogDelegate.info(TAG, "onBannerClose adId:$adId")
            }

            override fun onBannerAutoRefreshed(adInfo: TYAdInfo?) {
                LogDelegate.info(TAG, "onBannerAutoRefreshed adId:$adId")
                // Each auto-refresh is counted as another successful show.
                AdTracker.trackShowSuccess(adId, toAdInfoMap(adInfo))
            }

            override fun onBannerAutoRefreshFail(adError: AdError?) {
                LogDelegate.info(TAG, "onBannerAutoRefreshFail adId:$adId error:${adError?.fullErrorInfo}")
            }

            override fun onDownloadConfirm(
                ctx: Context?,
                adInfo: TYAdInfo?,
                downloadInfo: TYNetworkConfirmInfo?
            ) {
                LogDelegate.info(TAG, "onDownloadConfirm adId:$adId")
            }

            override fun onDeeplinkCallback(
                isSuccessToDeeplink: Boolean,
                adInfo: TYAdInfo?,
                isDeeplink: Boolean
            ) {
                LogDelegate.info(TAG, "onDeeplinkCallback adId:$adId")
            }
        })

        // 横幅尺寸参数，宽度取屏幕宽度
        val extra = hashMapOf<String, Any>(
            "adaptive_type" to 0,
            "adaptive_orientation" to 0,
            "adaptive_width" to resources.displayMetrics.widthPixels
        )
        adView.setLocalExtra(extra)

        adView.loadAd()
        AdTracker.trackRequest(adId)
    }

    override fun loadAd() {
        // Before the first layout this stores false and leaves the load to the layout listener.
        // After it, the banner loads now and the flag turns true.
        adHasLoaded = if (initialLayoutComplete) {
            loadBannerAd()
            true
        } else {
            false
        }
    }

    /**
     * Only the inner banner view is destroyed; the wrapper and its tip view are left in place.
     */
    override fun destroy() {
        adView.destroy()
    }

    override fun pause() {
        // no impl
    }

    override fun resume() {
        // no impl
    }

    override fun createAdView(
        context: Context,
        w: Int,
        h: Int,
        adId: String,
        callback: ((Boolean) -> Unit)?,
    ): View? {
        return null
    }
}
