package com.midaza.push.lockscreen.video

import android.os.Bundle
import android.view.View
import app.push.delegate.ConfigDelegate
import app.push.notification.NotificationHelper
import app.push.notification.PlaceholderColors
import com.dralavo.imageloader.ImageLoaderFactory
import com.melvirex.vfly.bean.ScreenPushMsg
import com.midaza.push.R
import com.midaza.push.lockscreen.ScreenPushActivity
import com.midaza.push.lockscreen.markShowed
import com.midaza.push.lockscreen.reportClick
import com.midaza.push.lockscreen.reportClose
import com.ui.fragment.BizBaseFragment
import kotlinx.android.synthetic.main.fragment_screen_push_pictext.*

/**
 * Video card of a lock-screen push: the first video's cover and texts; a cover tap opens its action.
 */
class ScreenVideoFragment : BizBaseFragment(), View.OnClickListener {

    private var pushMsg: ScreenPushMsg? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_screen_push_pictext
    }

    override fun initData() {
        super.initData()
        pushMsg = arguments?.getSerializable("push_msg") as ScreenPushMsg?
        val video = pushMsg?.videoPushMsgList?.firstOrNull()
        if (video == null) {
            activity?.finish()
            return
        }
        ImageLoaderFactory.forFragment(this).load(coverIv, video.coverPic ?: "", PlaceholderColors.randomColor())
        titleTv.text = video.title
        subTitleTv.text = video.subTitle
    }

    override fun initListener() {
        super.initListener()
        coverIv.setOnClickListener(this)
        closeIv.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            coverIv -> {
                pushMsg?.videoPushMsgList?.firstOrNull()?.action?.let { action ->
                    ConfigDelegate.getEventCallback()?.onEvent(NotificationHelper.appendPushActionTag(action))
                }
                (activity as? ScreenPushActivity)?.pushMsg?.let {
                    it.reportClick()
                    it.markShowed()
                }
                activity?.finish()
            }
            closeIv -> {
                pushMsg.reportClose()
                activity?.finish()
            }
        }
    }

    companion object Factory {
        fun newInstance(pushMsg: ScreenPushMsg): ScreenVideoFragment {
            val fragment = ScreenVideoFragment()
            fragment.arguments = Bundle().apply { putSerializable("push_msg", pushMsg) }
            return fragment
        }
    }
}
