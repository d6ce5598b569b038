package com.dralavo.commonutil.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells when the soft keyboard opens or closes: the keyboard is taken as open while it covers more
 * than a quarter of the window. The first layout only records the state; later changes are reported.
 */
abstract class KeyboardVisibilityListener(private val activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {
    private var visible: Boolean? = null

    abstract fun onVisibilityChanged(isVisible: Boolean)

    override fun onGlobalLayout() {
        val decorView = activity.window.decorView
        val frame = Rect()
        decorView.getWindowVisibleDisplayFrame(frame)
        val nowVisible = decorView.height - frame.bottom > decorView.height / 4
        val before = visible
        visible = nowVisible
        if (before != null && before != nowVisible) {
            onVisibilityChanged(nowVisible)
        }
    }
}

object KeyboardUtil {
    @JvmStatic
    fun addVisibilityListener(view: View, listener: KeyboardVisibilityListener?) {
        listener?.let { view.viewTreeObserver.addOnGlobalLayoutListener(it) }
    }

    @JvmStatic
    fun removeVisibilityListener(view: View, listener: KeyboardVisibilityListener) {
        view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
    }
}
