/*
 * Renders a self-drawn native ad inside the inflated topon_ad_dialog_item layout and tells the
 * prepare info which view fills each role. Callers first call getRootView and then
 * getSelfRenderView, which looks up self_render_view inside that root. renderAdView and
 * hideAdViews both read selfRenderView, so they find no views until it is set. renderAdView fills
 * the title, description, icon, call to action, media and source label, and collects tappable
 * views in clickViews. hideAdViews leaves only the media view. closeView is supplied from outside
 * and is only shown, hidden or handed over.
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
 * Self-rendered native ad view used inside a dialog.
 */

class DialogNativeAdView(var context: Context?) {

    @JvmField
    var rootView: View? = null
    @JvmField
    var selfRenderView: View? = null
    /**
     * Rebuilt on every render or hide call. It holds the views the caller can register as
     * clickable.
     */
    var clickViews: MutableList<View> = mutableListOf()
    var closeView: View? = null

    // Hides all ad parts and only keeps the media view, if any.
    fun hideAdViews(nativeAd: NativeAd) {
        // Clearing the list here means no view stays clickable once the ad parts are hidden.
        clickViews.clear()
        val title: TextView? = selfRenderView?.findViewById(R.id.native_ad_title)
        val desc: TextView?  = selfRenderView?.findViewById(R.id.native_ad_desc)
        val ctaButton: TextView? = selfRenderView?.findViewById(R.id.native_ad_install_btn)
        val adFrom: TextView? = selfRenderView?.findViewById(R.id.native_ad_from)
        val contentImageView: FrameLayout? =
            selfRenderView?.findViewById(R.id.native_ad_content_image_area)
        val iconImage: FrameLayout? = selfRenderView?.findViewById(R.id.native_ad_image)

        title?.visibility = View.GONE
        desc?.visibility = View.GONE
        ctaButton?.visibility = View.GONE
        adFrom?.visibility = View.GONE
        iconImage?.visibility = View.GONE
        closeView?.visibility = View.GONE

        // Width falls back to 0 when the content area is missing. A view that has not been laid
        // out yet also reports 0.
        var adMediaView = nativeAd.adMaterial?.getAdMediaView(contentImageView,contentImageView?.width ?: 0)
        if (adMediaView != null) {
            // An Android view can have only one parent, so the media view is detached before it is
            // added here.
            if (adMediaView.parent != null) {
                (adMediaView.parent as ViewGroup).removeView(adMediaView)
            }
            // Height is WRAP_CONTENT here, while renderAdView uses MATCH_PARENT.
            contentImageView?.addView(adMediaView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

     /**
      * Inflates once with no parent and reuses the same view afterwards. It detaches the view from
      * any previous parent so the caller can add it again.
      */
     fun getRootView(): View? {
        if (rootView == null) {
            rootView = LayoutInflater.from(context!!).inflate(R.layout.topon_ad_dialog_item, null)
        }
        if (rootView!!.parent != null) {
            ((rootView!!.parent) as ViewGroup).removeView(rootView)
        }
        return rootView
    }


     /**
      * Needs rootView to be inflated first. While rootView is null this returns null, and the
      * lookup runs again on the next call.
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
        val desc: TextView?  = selfRenderView?.findViewById(R.id.native_ad_desc)
        val ctaButton: TextView? = selfRenderView?.findViewById(R.id.native_ad_install_btn)
        val adFrom: TextView? = selfRenderView?.findViewById(R.id.native_ad_from)
        val contentImageView: FrameLayout? =
            selfRenderView?.findViewById(R.id.native_ad_content_image_area)
        val iconImage: FrameLayout? = selfRenderView?.findViewById(R.id.native_ad_image)

        // The close view is registered before the checks below, so it is passed even when every
        // other part is empty.
        nativePrepareInfo.setCloseView(closeView)
        // Text is cleared and children are removed first, so a reused view does not show the
        // previous ad's content.
        title?.text = ""
        desc?.text = ""
        ctaButton?.text = ""
        adFrom?.text = ""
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

        if (!TextUtils.isEmpty(mNativeAd?.descriptionText)) {
            desc?.text = mNativeAd?.descriptionText
            nativePrepareInfo.setDescView(desc)
            desc?.let { clickViews.add(it) }
            desc?.visibility = View.VISIBLE
        } else {
            desc?.visibility = View.GONE
        }

        val adIconView = mNativeAd?.adIconView
        val iconImageUrl = mNativeAd?.iconImageUrl
        val iconImageView = TYNativeImageView(context)
        // The icon source is chosen in this order: the ad's own icon view, then an image loaded
        // from iconImageUrl. Otherwise the area becomes INVISIBLE and keeps its space, unlike the
        // GONE used for the text parts.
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

        // The media view fills the area in both directions and is not added to clickViews. Only
        // the fallback image below is added.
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

        val adFromText = mNativeAd.adFrom
        if (!TextUtils.isEmpty(adFromText)) {
            adFrom?.text = adFromText
            adFrom?.visibility = View.VISIBLE
        } else {
            adFrom?.visibility = View.GONE
        }
        // Passed even when the label is hidden. The label is never added to clickViews.
        nativePrepareInfo.setAdFromView(adFrom)
        LogDelegate.instance.info("DialogNativeUnifiedView", "showAd renderAdView end");
    }


}
