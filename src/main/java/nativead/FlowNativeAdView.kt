/*
 * Renders a self-drawn native ad for a feed, using the topon_ad_flow_native layout, with only a
 * title, icon, call to action and media area. The call order is getRootView, then
 * getSelfRenderView, which finds self_render_view inside that root. After that, renderAdView or
 * hideAdViews can look up the child views. renderAdView registers each filled part with the
 * prepare info and gathers tappable views in clickViews. closeView comes from outside; it is shown
 * on render and hidden on hide.
 */
package nativead

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import ads.topon.LogDelegate
import com.dralavo.overseaads.R
import com.drarorex.nativead.api.NativeAd
import com.drarorex.nativead.api.TYNativeImageView
import com.drarorex.nativead.api.TYNativePrepareInfo

/**
 * Self-rendered native ad view used inside a feed.
 */

class FlowNativeAdView(var context: Context?) {

    @JvmField
    var rootView: View? = null
    @JvmField
    var selfRenderView: View? = null
    /**
     * Reset on each render or hide. After hideAdViews it stays empty.
     */
    var clickViews: MutableList<View> = mutableListOf()
    var closeView: View? = null

    // Hides all ad parts and only keeps the media view, if any.
    fun hideAdViews(nativeAd: NativeAd) {
        clickViews.clear()
        val title: TextView? = selfRenderView?.findViewById(R.id.native_ad_title)
        val ctaButton: TextView? = selfRenderView?.findViewById(R.id.native_ad_install_btn)
        val contentImageView: FrameLayout? =
            selfRenderView?.findViewById(R.id.native_ad_content_image_area)
        val iconImage: FrameLayout? = selfRenderView?.findViewById(R.id.native_ad_image)

        title?.visibility = View.GONE
        ctaButton?.visibility = View.GONE
        iconImage?.visibility = View.GONE
        closeView?.visibility = View.GONE

        // A missing content area gives a width of 0. The media view is placed with WRAP_CONTENT
        // height, while renderAdView uses MATCH_PARENT.
        var adMediaView = nativeAd.adMaterial?.getAdMediaView(contentImageView,contentImageView?.width ?: 0)
        if (adMediaView != null) {
            // A view may have only one parent, so the media view is detached before it is added.
            if (adMediaView.parent != null) {
                (adMediaView.parent as ViewGroup).removeView(adMediaView)
            }
            contentImageView?.addView(adMediaView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

     /**
      * The layout is inflated once and reused. It is detached from its old parent on every call so
      * the caller can attach it anywhere.
      */
     fun getRootView(): View? {
        if (rootView == null) {
            rootView = LayoutInflater.from(context!!).inflate(R.layout.topon_ad_flow_native, null)
        }
        if (rootView!!.parent != null) {
            ((rootView!!.parent) as ViewGroup).removeView(rootView)
        }
        return rootView
    }


     /**
      * Returns null until rootView exists, and looks again on the next call.
      */
     fun getSelfRenderView(): View?
    {
        if (selfRenderView == null)
        {
            selfRenderView = rootView?.findViewById(R.id.self_render_view)
        }
        return selfRenderView
    }

     fun renderAdView(nativeAd: NativeAd, nativePrepareInfo: TYNativePrepareInfo) {
        clickViews.clear()
        val mNativeAd = nativeAd.adMaterial
        val title: TextView? = selfRenderView?.findViewById(R.id.native_ad_title)
        val ctaButton: TextView? = selfRenderView?.findViewById(R.id.native_ad_install_btn)
        val contentImageView: FrameLayout? =
            selfRenderView?.findViewById(R.id.native_ad_content_image_area)
        val iconImage: FrameLayout? = selfRenderView?.findViewById(R.id.native_ad_image)

        // Registered first, so the close view is handed over whatever the ad contains.
        nativePrepareInfo.setCloseView(closeView)
        title?.text = ""
        ctaButton?.text = ""
        // Old children are cleared so a reused feed view starts empty.
        contentImageView?.removeAllViews()
        iconImage?.removeAllViews()

        if (!TextUtils.isEmpty(mNativeAd?.title)) {
            title?.text = mNativeAd?.title
            nativePrepareInfo.setTitleView(title)
            title?.let { clickViews.add(it) }
            title?.visibility = View.VISIBLE
        } else {
            title?.visibility = View.GONE
        }

        val adIconView = mNativeAd?.adIconView
        val iconImageUrl = mNativeAd?.iconImageUrl
        val iconImageView = TYNativeImageView(context)
        // The ad's own icon view wins, then a URL image. With neither, the area is INVISIBLE and
        // keeps its space in the row.
        if (adIconView != null) {
            iconImage?.addView(adIconView)
            nativePrepareInfo.setIconView(adIconView)
            clickViews.add(adIconView)
            iconImage?.visibility = View.VISIBLE
        } else if (!TextUtils.isEmpty(iconImageUrl)) {
            iconImage?.addView(iconImageView)
            iconImageView.setImage(iconImageUrl)
            nativePrepareInfo.setIconView(iconImageView)
            clickViews.add(iconImageView)
            iconImage?.visibility = View.VISIBLE
        } else {
            iconImage?.visibility = View.INVISIBLE
        }

        if (!TextUtils.isEmpty(mNativeAd?.callToActionText)) {
            ctaButton?.text = mNativeAd?.callToActionText
            nativePrepareInfo.setCtaView(ctaButton)
            ctaButton?.let { clickViews.add(it) }
            ctaButton?.visibility = View.VISIBLE
        } else {
            ctaButton?.visibility = View.GONE
        }

        // Without a media view, the main image is shown instead, and only that image joins
        // clickViews.
        var adMediaView = mNativeAd.getAdMediaView(contentImageView,contentImageView?.width ?: 0)
        closeView?.visibility = View.VISIBLE
        if (adMediaView != null) {
            if (adMediaView.parent != null) {
                (adMediaView.parent as ViewGroup).removeView(adMediaView)
            }
            contentImageView?.addView(adMediaView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
        } else {
            // No media view available: fall back to the main image
            val imageView = TYNativeImageView(context)
            imageView.setImage(mNativeAd.mainImageUrl)
            val p = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            imageView.setLayoutParams(p)
            contentImageView?.addView(imageView, p)
            clickViews.add(imageView)
        }

        // Unlike the dialog view, there is no description or source label to fill.
        LogDelegate.instance.info("FlowNativeAdRender", "showAd renderAdView end");
    }


}
