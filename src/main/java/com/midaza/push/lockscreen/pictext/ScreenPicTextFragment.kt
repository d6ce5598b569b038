/*
 * Shows a picture-and-text lock-screen push as a single card with a cover image, title, subtitle
 * and close button. initData reads the ScreenPushMsg from the arguments and fills the views from
 * its picTextPushMsg. setupLayout gives the root view the screen width minus 15dp on each side.
 * Tapping the cover sends the action to the event callback, reports a click and marks the
 * activity's message as shown, then finishes. Tapping close reports a close for this fragment's
 * own message and finishes.
 */
package com.midaza.push.lockscreen.pictext

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import display.DisplayUtil
import screen.ScreenUtils
import com.dralavo.imageloader.ImageLoaderFactory
import com.melvirex.vfly.bean.ScreenPushMsg
import com.ui.fragment.BizBaseFragment
import com.midaza.push.R
import com.midaza.push.lockscreen.ScreenPushActivity
import com.midaza.push.lockscreen.markShowed
import com.midaza.push.lockscreen.reportClick
import com.midaza.push.lockscreen.reportClose
import kotlinx.android.synthetic.main.fragment_screen_push_pictext.*
import app.push.delegate.ConfigDelegate
import app.push.notification.NotificationHelper
import app.push.notification.PlaceholderColors
import tv.athena.klog.api.KLog

/**
 * Describe: 图片文字Fragment
 */
class ScreenPicTextFragment : BizBaseFragment(),View.OnClickListener {

    private var pushMsg: ScreenPushMsg? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_screen_push_pictext
    }

    override fun initData() {
        super.initData()
        // Same key that newInstance writes; if either the message or its picTextPushMsg is null,
        // the views are left unfilled.
        pushMsg = arguments?.getSerializable("push_msg") as ScreenPushMsg?
        pushMsg?.let { pushMsg ->
            pushMsg.picTextPushMsg?.let { msg->
                ImageLoaderFactory.forFragment(this).load(coverIv, msg.coverPic ?: "", PlaceholderColors.randomColor())
                titleTv.text = msg.title
                subTitleTv.text = msg.subTitle
            }
        }
    }

    override fun initListener() {
        super.initListener()
        coverIv.setOnClickListener(this)
        closeIv.setOnClickListener(this)
    }

    override fun setupLayout(savedInstanceState: Bundle?) {
        super.setupLayout(savedInstanceState)
        val px = DisplayUtil.dip2px(requireContext(), 15f)
        // Width is the screen width minus twice 15dp, matching the two margins below; with a 1080
        // px screen and 15dp = 45 px the card is 990 px wide.
        val frameLayout = FrameLayout.LayoutParams(ScreenUtils.getRealWidth(requireContext()) - px * 2, ViewGroup.LayoutParams.WRAP_CONTENT)
        frameLayout.leftMargin = DisplayUtil.dip2px(requireContext(), 15f)
        frameLayout.rightMargin = DisplayUtil.dip2px(requireContext(), 15f)
        // The new params are applied only if a root view exists.
        getRootView()?.let { cardView->
            cardView.layoutParams = frameLayout
        }
    }

    override fun onClick(v: View?) {
        when (v) {
            coverIv -> {
                // The action comes from picTextPushMsg; nothing is sent when it or the callback is
                // absent.
                pushMsg?.picTextPushMsg?.action?.let { action->
                    ConfigDelegate.getEventCallback()?.onEvent(NotificationHelper.appendPushActionTag(action))
                }
                // Click reporting uses the activity's pushMsg and happens only under
                // ScreenPushActivity, while the close path below uses this fragment's argument.
                if (activity is ScreenPushActivity) {
                    val pushMsg = (activity as ScreenPushActivity).pushMsg
                    pushMsg.reportClick()
                    pushMsg.markShowed()
                }
                activity?.finish()
            }
            closeIv -> {
                KLog.i("ScreenPicTextFragment", "xyz ScreenPushActivity closeIv ${pushMsg?.pushId}")
                // Called on the nullable field as it is.
                pushMsg.reportClose()
                activity?.finish()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        fun newInstance(pushMsg: ScreenPushMsg): ScreenPicTextFragment {
            val fragment = ScreenPicTextFragment()
            val bundle = Bundle()
            bundle.putSerializable("push_msg", pushMsg)
            fragment.arguments = bundle
            return fragment
        }
    }
}
