/*
 * Shows a lock-screen push that carries a list of materials as a swipeable card pager with a page
 * indicator and a close button. initData reads the ScreenPushMsg that newInstance stored in the
 * arguments. If the message has no material list, it closes the hosting activity; otherwise it
 * builds the pager. setupLayout sizes the pager and sets its card transformer. The close button
 * logs, reports the close and finishes the activity.
 */
package com.midaza.push.lockscreen.material

import android.os.Bundle
import android.view.View
import screen.ScreenUtils
import com.melvirex.vfly.bean.ScreenPushMsg
import com.ui.fragment.BizBaseFragment
import com.midaza.push.R
import com.midaza.push.lockscreen.CardTransformer
import com.midaza.push.lockscreen.reportClose
import kotlinx.android.synthetic.main.fragment_screen_push_material.*
import tv.athena.klog.api.KLog

class ScreenMaterialFragment : BizBaseFragment() ,View.OnClickListener {
    private var pushMsg: ScreenPushMsg? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_screen_push_material
    }

    override fun initData() {
        super.initData()
        // If the argument is missing, pushMsg stays null, and the list check below then finishes
        // the activity.
        pushMsg = arguments?.getSerializable("push_msg") as ScreenPushMsg?
        val materialList = pushMsg?.materialPushMsgList
        if (materialList == null) {
            activity?.finish()
            return
        }
        // Without a fragment manager the pager stays empty but the screen is kept open
        val childFragmentManager = this.childFragmentManager
        // pushMsg is non-null here because materialList was read from it and checked just above.
        contentVp.adapter = ScreenMaterialPagerAdapter(childFragmentManager, pushMsg!!)
        // Keeps every page created at once; with 4 materials, up to 4 pages on each side of the
        // current one stay alive.
        contentVp.offscreenPageLimit = materialList.size

        indicatorView.setViewPager(contentVp)
        if (materialList.size > 1) {
            // With two or more materials the pager opens on index 1 without animation, so with 3
            // materials the middle card is shown first.
            contentVp.setCurrentItem(1, false)
        }
    }

    override fun initListener() {
        super.initListener()
        closeIv.setOnClickListener(this)
    }

    override fun setupLayout(savedInstanceState: Bundle?) {
        super.setupLayout(savedInstanceState)
        // Pager height is 1.3 times the real screen width, e.g. 1080 px gives 1404 px; if the view
        // has no layout params, its height is left as laid out.
        val height = (ScreenUtils.getRealWidth(requireContext()) * 1.3f).toInt()
        val layoutParams = contentVp.layoutParams
        if (layoutParams != null) {
            layoutParams.height = height
            contentVp.layoutParams = layoutParams
        }
        contentVp.setPageTransformer(true, CardTransformer())
    }

    override fun onClick(v: View?) {
        when (v) {
            closeIv -> {
                KLog.i("ScreenMaterial", "xyz ScreenPushActivity closeIv ${pushMsg?.pushId}")
                // reportClose is called on the field as it is, even when it is null.
                pushMsg.reportClose()
                activity?.finish()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        fun newInstance(pushMsg: ScreenPushMsg): ScreenMaterialFragment {
            val fragment = ScreenMaterialFragment()
            val bundle = Bundle()
            // Same key that initData reads back.
            bundle.putSerializable("push_msg", pushMsg)
            fragment.arguments = bundle
            return fragment
        }
    }
}
