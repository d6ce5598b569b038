/*
 * Shows a confirmation dialog with an optional native ad above two buttons. The constructor
 * inflates the layout and sets the root width to 80% of the screen's short side. It wires both
 * buttons and replaces the layout's default texts only with non-empty arguments. It then calls
 * loadNativeAd to fill the ad container. Each button click runs its callback and then closes the
 * dialog.
 */
package com.dralavo.davinci.widget.dialog

import app.ad.AdIdManager
import adloader.AdBannerView
import adcore.AdManager
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import com.dralavo.ad.AdService
import com.dralavo.davinci.R
import com.xdavinci.config.AdConfigUtil
import screen.ScreenUtils
import kotlinx.android.synthetic.main.de_dialog_confirm_native_ad.*

/**
 * 带原生广告的提醒弹框
 */
class ConfirmNativeAdDialog @JvmOverloads constructor(
    context: Context,
    adId:String? = "",//原生广告id
    content: String? = "", //提示内容
    leftText: String? = "", //左边按钮文字
    rightText: String? = "", //右边按钮文字
    private val leftCallBack: () -> Unit,
    private val rightCallBack: () -> Unit,
    themeResId: Int = R.style.com_dialog
) : Dialog(context, themeResId), View.OnClickListener {

    // Stays null when loadNativeAd returns early, so no ad view or load happens.
    private var gpAdLoader: AdBannerView? = null

    init {
        setContentView(R.layout.de_dialog_confirm_native_ad)
        // For example, a 1080 px short side gives 1080 * 0.8 = 864 px width.
        rootLl.layoutParams = FrameLayout.LayoutParams((ScreenUtils.getInstance().shortSide * 0.8f).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT)
        tv_left.setOnClickListener(this)
        tv_right.setOnClickListener(this)
        // Null or empty strings keep whatever text the layout defines.
        if (content?.isNullOrEmpty() == false) {
            tv_content.text = content
        }
        if (leftText?.isNullOrEmpty() == false) {
            tv_left.text = leftText
        }
        if (rightText?.isNullOrEmpty() == false) {
            tv_right.text = rightText
        }
        loadNativeAd(adId, findViewById<CardView>(R.id.adContainerView))
    }


    fun loadNativeAd(adId: String?, adContainer: CardView) {
        if (AdConfigUtil.isVip()) return
        // VIP status, missing ad id configuration or an empty adId all leave the container's
        // current views as they are.
        if (AdIdManager.getAdIds() == null || adId.isNullOrEmpty()) return

        // Clears earlier views so a repeated call does not stack several ad views.
        adContainer.removeAllViews()

        gpAdLoader = AdManager.getInstance().getAdService()?.createDialogNativeUnifiedAdLoader()
        // If the service or the view is null, nothing is added to the container.
        gpAdLoader?.createAdView(context, adId = adId)?.also {
            it.layoutParams =
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            adContainer.addView(it)
        }

        // Runs whenever a loader exists, even if createAdView returned null.
        gpAdLoader?.loadAd()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_left -> {
                leftCallBack.invoke()
            }
            R.id.tv_right -> {
                rightCallBack.invoke()
            }
        }
        // Runs after either callback, so the callback sees the dialog still showing.
        dismiss()
    }
}
