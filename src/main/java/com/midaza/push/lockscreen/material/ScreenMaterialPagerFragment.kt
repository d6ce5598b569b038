/*
 * Shows one material card inside the material pager. The cover image, title, subtitle and button
 * text come from the MaterialPushMsg that newInstance put in the arguments. Tapping the cover
 * sends the material's action, tagged as a push action, to the configured event callback. It then
 * reports a click and marks as shown the push message held by the hosting ScreenPushActivity, and
 * finishes the activity.
 */
package com.midaza.push.lockscreen.material

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import display.DisplayUtil
import screen.ScreenUtils
import com.dralavo.imageloader.ImageLoaderFactory
import com.melvirex.vfly.bean.MaterialPushMsg
import com.ui.fragment.BizBaseFragment
import com.midaza.push.R
import com.midaza.push.lockscreen.ScreenPushActivity
import com.midaza.push.lockscreen.markShowed
import com.midaza.push.lockscreen.reportClick
import kotlinx.android.synthetic.main.fragment_screen_push_material_pager.*
import app.push.delegate.ConfigDelegate
import app.push.notification.NotificationHelper
import app.push.notification.PlaceholderColors

class ScreenMaterialPagerFragment : BizBaseFragment() ,View.OnClickListener{
    private var materialMsg: MaterialPushMsg? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_screen_push_material_pager
    }

    override fun initData() {
        super.initData()
        // Key matches the one written by newInstance; when it is missing, the views keep their
        // layout defaults.
        materialMsg = arguments?.getSerializable("push_material_msg") as MaterialPushMsg?
        materialMsg?.let { material ->
            ImageLoaderFactory.forFragment(this).load(coverIv, material.coverPic ?: "", PlaceholderColors.randomColor())
            titleTv.text = material.title
            subTitleTv.text = material.subTitle
            makeBtn.text = material.btnText
        }
    }

    override fun initListener() {
        super.initListener()
        coverIv.setOnClickListener(this)
    }

    override fun setupLayout(savedInstanceState: Bundle?) {
        super.setupLayout(savedInstanceState)
        // Card height is (screen width minus 45dp on each side) times 1.25; with a 1080 px screen
        // and 45dp = 135 px this is (1080 - 270) * 1.25 = 1012 px.
        val height = (((ScreenUtils.getRealWidth(requireContext()) - DisplayUtil.dip2px(requireContext(), 45f) * 2) * 1.25f).toInt())
        // The width is the full screen width, not the narrowed width used for the height.
        val layoutParams = RelativeLayout.LayoutParams(ScreenUtils.getRealWidth(requireContext()), height)
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        cardView?.let { cardView->
            cardView.layoutParams = layoutParams
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            coverIv -> {
                // The event is sent only when the material has an action and a callback is
                // configured.
                materialMsg?.action?.let {
                    ConfigDelegate.getEventCallback()?.onEvent(NotificationHelper.appendPushActionTag(it))
                }
                // Click and shown state are recorded on the activity's whole push message, not on
                // this material, and only when hosted by ScreenPushActivity.
                if (activity is ScreenPushActivity) {
                    val pushMsg = (activity as ScreenPushActivity).pushMsg
                    pushMsg.reportClick()
                    pushMsg.markShowed()
                }
                // Finishes the activity on every cover tap, whether or not an action was sent.
                activity?.finish()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        fun newInstance(materialMsg: MaterialPushMsg?): ScreenMaterialPagerFragment {
            val fragment = ScreenMaterialPagerFragment()
            val bundle = Bundle()
            bundle.putSerializable("push_material_msg", materialMsg)
            fragment.arguments = bundle
            return fragment
        }
    }
}
