/*
 * Shows a full-screen loading overlay on top of an activity. The view inflates its layout into
 * itself, and attachToParent adds it to the android.R.id.content frame at match-parent size and
 * stores it as a tag on that frame. show and hide then switch visibility and keep isShowing in
 * step.
 */
package com.fenlatra.ui.view.loading

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.fenlatra.ui.R

/**
 * 通用的loading视图，UI实现为 SVGAImageView
 */
class CommonLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    /**
     * Only show and hide change this, so it follows calls to those methods, not whether the view
     * is attached.
     */
    var isShowing = false
        private set

    private var mIntercept = false

    init {
        inflate(context, R.layout.uiktx_loading_view, this)
        setClickableIntercept(mIntercept)
    }

    /**
     * 添加视图
     */
    fun attachToParent(activity: Activity?) {
        if (null == activity) {
            return
        }

        // The overlay goes into the content frame rather than the whole decor view, so it covers
        // the activity's content area.
        val decorView: FrameLayout = activity.window.decorView.findViewById(android.R.id.content)
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )

        findViewById<View>(R.id.view_bg).setOnClickListener {
            onBackgroundClick(it)
        }

        decorView.setTag(TAG_IN_DECOR_VIEW, this)
        decorView.addView(this, layoutParams)
    }

    private fun onBackgroundClick(view: View?) {
        // no-op
    }

    /**
     * 设置是否支持点击拦截
     */
    fun setClickableIntercept(enable: Boolean) {
        mIntercept = true
        isClickable = enable
    }

    fun hide() {
        isShowing = false
        visibility = View.GONE
    }

    fun show() {
        isShowing = true
        visibility = View.VISIBLE
    }

    companion object {
        private val TAG_IN_DECOR_VIEW = R.layout.uiktx_loading_view
    }
}
