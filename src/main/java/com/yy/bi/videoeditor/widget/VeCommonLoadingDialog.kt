/*
 * Full-screen, undimmed loading dialog with a spinning image and an optional title. onCreateView
 * inflates the layout, then onViewCreated looks up the image and title, applies message and builds
 * the rotation animation, which onResume starts and onPause clears. Because the animation is built
 * in onViewCreated, it exists before onResume needs it. showLoading is the entry point: it skips
 * finishing activities, picks a tag and reports onShown, while onDismiss reports back through
 * onDismissCallback.
 */
package com.yy.bi.videoeditor.widget

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.yy.bi.videoeditor.common.R
import tv.athena.klog.api.KLog
import app.jalvevan.StatsManager

class VeCommonLoadingDialog : VeBaseDialogFragment() {
    /**
     * Setting this before the view exists only stores the text; onViewCreated copies it into the
     * title later.
     */
    var message: String = ""
        set(value) {
            field = value
            titleView?.text = value
        }
    private var rootView: View? = null
    private var loadingImage: View? = null
    private var titleView: TextView? = null
    private lateinit var animation: Animation
    var canceledOnTouchOutside = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A transparent window background leaves only the inflated layout visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        rootView = StatsManager.getInstance().createFragmentInflater(this).inflate(R.layout.video_editor_common_loading_dialog, container, false)
        return rootView
    }

    var onDismissCallback: OnDismissCallback? = null
    var onShowCallback: OnShowCallback? = null

    interface OnShowCallback {
        fun onShown()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.onDismissed(this)
    }

    override fun onPause() {
        super.onPause()
        loadingImage?.clearAnimation()
    }

    override fun onResume() {
        super.onResume()
        loadingImage?.startAnimation(animation)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            attributes?.let {
                // A zero dim amount leaves the content behind the dialog undarkened; this runs in
                // onStart, once the dialog window exists.
                it.dimAmount = 0F
                setAttributes(it)
            }
        }
    }

    private fun setupDialogWindow() {
        dialog?.window?.apply {
            // 设置Dialog的Window全屏并隐藏导航栏
            setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
        // Applied only from onViewCreated, so changes to canceledOnTouchOutside after that point
        // do not reach the dialog.
        dialog?.setCanceledOnTouchOutside(canceledOnTouchOutside)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupDialogWindow()
        // 下面相关代码是为loading图添加旋转动画
        loadingImage = rootView?.findViewById(R.id.ve_loading_img)
        titleView = rootView?.findViewById(R.id.ve_loading_title)
        titleView?.text = message
        // One turn from 0 to 359 degrees every 1500 ms, repeated without end at constant speed.
        animation = RotateAnimation(0.0f, 359.0f, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f)
        animation.duration = 1500
        animation.repeatCount = Animation.INFINITE
        animation.interpolator = LinearInterpolator()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    public fun showLoading(activity: FragmentActivity, tag: String) {
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        try {
            // An empty tag falls back to DEFAULT_TAG, so "" becomes "common_progress_loading".
            val showTag = if (TextUtils.isEmpty(tag)) DEFAULT_TAG else tag
            this.show(activity.supportFragmentManager, showTag)
            // Called whenever show() returns without throwing, whichever branch the base class
            // took.
            onShowCallback?.onShown()
        } catch (e: Exception) {
            KLog.e("VeLoadingDialog", "loading dialog show failed:$e")
        }
    }

    interface OnDismissCallback {
        fun onDismissed(loadingDialog: VeCommonLoadingDialog)
    }

    companion object {
        const val DEFAULT_TAG = "common_progress_loading"
    }
}
