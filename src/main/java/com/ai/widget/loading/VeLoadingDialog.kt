/*
 * Shows a full-screen, undimmed loading overlay with a rotating image and a line of text, built on
 * the guarded show and dismiss of its base class. Callers start it with showLoading and end it
 * with dismissLoading, which also stops the animation and notifies the listeners. The message is
 * stored so it can be set before the view exists. The animation runs between onResume and onPause.
 */
package com.ai.widget.loading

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
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ai.widget.R
import tv.athena.klog.api.KLog

class VeLoadingDialog : BaseDialogFragment() {

    var loadingListener: LoadingListener? = null

    private var dismissListener: DismissListener? = null
    /**
     * Kept so that a message set before onViewCreated is applied when the title view is found.
     */
    private var message = ""

    /**
     * Loaded in onViewCreated, which runs before onResume reads it.
     */
    private lateinit var anim: Animation
    private var imageView: View? = null
    private var titleView: TextView? = null
    private var rootView: View? = null
    private var cancelOnTouchOutside = false


    /**
     * The animation is cleared and both listeners are told before the dismiss; any exception is
     * logged rather than thrown.
     */
    fun dismissLoading() {
        try {
            imageView?.clearAnimation()
            loadingListener?.onDismiss()
            dismissListener?.onDismissed(this)
            dismiss()
            KLog.i("BaseDialogFragment", "Loading Fragment dismiss! Hash: %d Tag:%s", hashCode(), tag)
        } catch (e: Exception) {
            KLog.e("BaseDialogFragment", "loading dialog hide failed:" + e)
        }
    }

    fun setDismissListener(listener: DismissListener?) {
        this.dismissListener = listener
    }

    private fun applyWindowFlags() {
        if (dialog?.window != null) {
            // Full screen plus sticky immersive mode hides the status and navigation bars while
            // the overlay is up.
            dialog?.window?.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            dialog?.window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
        dialog?.setCanceledOnTouchOutside(cancelOnTouchOutside)
    }

    fun setMessage(msg: String) {
        message = msg
        titleView?.text = msg
    }

    fun showLoading(activity: FragmentActivity, tag: String) {
        if (activity.isFinishing) {
            return
        }
        try {
            // An empty tag falls back to a fixed default, so untagged loaders share one
            // fragment-manager tag.
            val realTag = if (TextUtils.isEmpty(tag)) "common_progress_loading" else tag
            val manager = activity.supportFragmentManager
            show(manager, realTag)
            // Runs after show returns, even if the base class guards returned early without adding
            // the dialog.
            loadingListener?.onShow()
        } catch (e: Exception) {
            KLog.e("BaseDialogFragment", "loading dialog show failed:" + e)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A transparent window background leaves only the inflated layout visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        rootView = inflater.inflate(R.layout.layout_ve_loading, container, false)
        return rootView
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismissed(this)
    }

    override fun onPause() {
        super.onPause()
        imageView?.clearAnimation()
    }

    override fun onResume() {
        super.onResume()
        imageView?.startAnimation(anim)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        window?.attributes?.let { lp ->
            lp.dimAmount = 0f
            window.attributes = lp
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views come from the rootView inflated in onCreateView.
        imageView = rootView?.findViewById(R.id.ve_loading_img)
        titleView = rootView?.findViewById(R.id.ve_loading_title)
        anim = AnimationUtils.loadAnimation(context, R.anim.w_view_rotation_self)
        anim.interpolator = LinearInterpolator()
        applyWindowFlags()
        titleView?.text = message
    }

    interface LoadingListener {

        fun onShow()

        fun onDismiss()
    }


    interface DismissListener {
        fun onDismissed(dialog: VeLoadingDialog)
    }

}
