/*
 * Shows a full-screen dialog with a transparent background and no dimming, holding a rotating
 * loading image and an optional title. Callers use showLoading and hide. show is overridden to
 * drop a repeat call while the view is still being built, or while the FragmentManager has saved
 * its state or is destroyed; an instance that is already attached is either shown again or removed
 * and added again. A successful show sets the creating and showing flags, which the view and
 * detach callbacks and the dismiss overrides clear. The image rotates only between onResume and
 * onPause.
 */
package com.dralavo.videocropper

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import tv.athena.klog.api.KLog

/**
 * 展示 loading progress
 */
open class LoadingFragment : DialogFragment() {

    /** 加载条 */
    private var loadingImage: View? = null
    /** 加载条 动画 */
    private lateinit var anim: Animation

    /**
     * show 之后、view 创建完成之前为 true，期间再次 show 会被忽略
     */
    protected var creating: Boolean = false
    /**
     * 是否可见状态
     */
    private var showing: Boolean = false

    /**
     * 是否可见状态
     */
    val isShowing: Boolean
        get() = showing

    /**
     * 加载标题
     */
    var title: String = ""
    /**
     * Gets the title text only in onViewCreated, so changing title after the view exists shows
     * nothing until the view is created again.
     */
    private var titleView: TextView? = null


    private var rootView: View? = null

    private var loadingListener: LoadingListener? = null
    /**
     * Called from onDismiss each time the dialog closes, and also directly from hide.
     */
    private var dismissListener: DismissListener? = null

    /**
     * 点击弹窗外是否可以取消弹窗,默认false
     */
    var cancelOnTouchOutside: Boolean = false

    /**
     * 设置全屏
     */
    fun applyWindowFlags() {
        // Does nothing while the dialog is null; onViewCreated calls it once the dialog has been
        // built.
        dialog?.window?.run {
            setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            //隐藏导航栏
            val uiOptions: Int = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    // With sticky immersive mode, a swipe shows the bars for a moment and they
                    // then hide again on their own.
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            decorView.systemUiVisibility = uiOptions
        }
        // Set here, so the cancelOnTouchOutside value used is the one held when the view is
        // created.
        dialog?.setCanceledOnTouchOutside(cancelOnTouchOutside)
    }

    fun showLoading(
            activity: FragmentActivity,
            type: String
    ) {
        // A finishing activity returns at once, with no log and no listener call.
        if (activity.isFinishing) {
            return
        }
        try {
            // An empty type falls back to the FragmentManager tag "common_progress_loading".
            val tag = if (TextUtils.isEmpty(type)) "common_progress_loading" else type
            show(activity.supportFragmentManager, tag)
            // onShow fires even if show returned early through its own guards, because show
            // reports no result.
            loadingListener?.onShow()
        } catch (e: Exception) {
            KLog.e(TAG, "loading dialog show failed:$e")
        }
    }

    fun hide() {
        try {
            // Stops the rotation and tells both listeners before the dialog is dismissed.
            loadingImage?.run { clearAnimation() }
            loadingListener?.onDismiss()
            dismissListener?.onDismissed(this)
            dismiss()
            KLog.i(TAG, "Loading Fragment dismiss! Hash: %d Tag:%s", hashCode(), tag)
        } catch (e: Exception) {
            KLog.e(TAG, "loading dialog hide failed:$e");
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        KLog.d(TAG, "onAttach! ")
    }

    /**
     * Goes through dismissAllowingStateLoss so that dismissing after state save does not throw;
     * any Throwable is logged and swallowed, and showing is already false by then.
     */
    override fun dismiss() {
        try {
            showing = false
            super.dismissAllowingStateLoss()
        } catch (e: Throwable) {
            KLog.i(TAG, "Dismiss Error! Dismiss now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

    override fun dismissAllowingStateLoss() {
        try {
            showing = false
            super.dismissAllowingStateLoss()
        } catch (e: Throwable) {
            KLog.i(TAG, "DismissAllowingStateLoss Error! Dismiss now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Clearing creating here lets a later show get past its first guard once the view is being
        // built.
        creating = false
        // A transparent window background means only the layout's own content is drawn around the
        // loading image.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        rootView = inflater.inflate(R.layout.vc_fragment_loading, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        creating = false
        loadingImage = rootView?.findViewById(R.id.ve_loading_img)
        titleView = rootView?.findViewById(R.id.ve_loading_title)
        // Loaded on every view creation; onResume starts it, so it must be set here before the
        // fragment resumes.
        anim = AnimationUtils.loadAnimation(context, R.anim.vc_view_rotation_self)
        anim.interpolator = LinearInterpolator() // 匀速

        applyWindowFlags()

        titleView?.text = title
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Both flags are cleared here and in onDetach, so a fragment whose view went away without
        // dismiss can still be shown again.
        creating = false
        showing = false
        KLog.i(TAG, "Dialog had destroyed! Hash: %d TAG:%s", hashCode(), tag)
    }

    override fun onDetach() {
        super.onDetach()
        creating = false
        showing = false
        KLog.i(TAG, "onDetach! ")
    }


    override fun onPause() {
        super.onPause()
        loadingImage?.run { clearAnimation() }
    }

    override fun onResume() {
        super.onResume()
        loadingImage?.run { startAnimation(anim) }

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismissed(this)
    }

    /**
     * 重写show，在show时打标 creating，view 创建及销毁时清除标志
     */
    override fun show(manager: FragmentManager, tag: String?) {
        // creating stays true from a successful super.show until onCreateView, so a second show in
        // that window is only logged with a stack trace.
        if (creating) {
            KLog.w(TAG, "Maybe Something Error! Fragment is Creating!!!! Trace: %s", Log.getStackTraceString(Exception()))
            return
        }
        // Committing while state is saved would throw, so the call is skipped and logged instead.
        if (manager.isStateSaved || manager.isDestroyed) {
            KLog.w(TAG, "Fragment Manager State Invalid!show now Hash: %d TAG:%s", hashCode(), tag)
            return
        }
        // Already in this manager: the existing dialog is shown if it still exists; otherwise the
        // stale fragment is removed before it is added again.
        if (isAdded || manager.fragments.contains(this)) {
            if (dialog != null) {
                /** 已添加且 dialog 仍在，直接显示 */
                manager.beginTransaction().show(this).commit()
                KLog.i(TAG, "Fragment had Added! show now Hash: %d TAG:%s", hashCode(), tag)
                return
            }
            /**
             * remove pre destoryed dialog before show now
             */
            manager.beginTransaction().remove(this).commitAllowingStateLoss()
            KLog.i(TAG, "Remove pre destoryed dialog! show now Hash: %d TAG:%s", hashCode(), tag)
        }
        try {
            KLog.i(TAG, "Start create View! Hash:%d TAG:%s", hashCode(), tag)
            // super.show commits the add, and the flags are set only if it does not throw.
            super.show(manager, tag)
            creating = true
            showing = true
        } catch (e: Throwable) {
            KLog.i(TAG, "Remove pre destoryed dialog! show now Hash: %d TAG:%s", hashCode(), tag)
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            val params = attributes
            params?.run {
                // A dim of zero keeps the screen behind the dialog from darkening; attributes is
                // assigned back so the window applies the change.
                dimAmount = 0.toFloat()
                attributes = params
            }
        }
    }


    /**
     * 监听显示隐藏
     */
    interface LoadingListener {
        fun onShow()
        fun onDismiss()
    }

    interface DismissListener {
        fun onDismissed(fragment: LoadingFragment)
    }

    companion object {
        const val TAG = "LoadingFragment"
    }
}
