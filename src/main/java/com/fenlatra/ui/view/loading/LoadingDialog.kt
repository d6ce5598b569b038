/*
 * Wraps the loading layout in a themed dialog whose animation runs only while the dialog is shown.
 * show starts the SVGA animation. dismiss, cancel, the back key and the dismiss listener all stop
 * it and report the close through the optional dismissCallback. The callback gets the back key
 * code for a back press and KEY_CODE_DEFAULT otherwise.
 */
package com.fenlatra.ui.view.loading

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.annotation.StyleRes
import com.opensource.svgaplayer.SVGAImageView
import com.fenlatra.ui.R

/**
 * Dialog 形式实现的loading
 */
class LoadingDialog @JvmOverloads constructor(
    context: Context,
    @StyleRes
    themeResId: Int = R.style.loading_dialog
) : Dialog(context, themeResId) {

    private var svgaLoading: SVGAImageView? = null
    private var dismissCallback: ((Int) -> Unit)? = null

    init {
        setContentView(R.layout.uiktx_loading_view)

        // -1 is MATCH_PARENT, so the root fills the dialog window in both directions.
        findViewById<RelativeLayout>(R.id.root_rl).run {
            val params: FrameLayout.LayoutParams =
                FrameLayout.LayoutParams(-1, -1)
            layoutParams = params
        }
        svgaLoading = findViewById(R.id.svga_loading)

        findViewById<View>(R.id.view_bg).setOnClickListener {
            onBackgroundClick(it)
        }

        setOnCancelListener {
            handleCancel(this, it)
        }
        setOnDismissListener {
            handleDismiss(this, it)
        }
        setOnKeyListener { di, keyCode, event ->
            handleKey(this, di, keyCode, event)
        }
    }

    override fun show() {
        // The animation starts only when it is not already running, so calling show again does not
        // restart it; if the view is missing, the safe call does nothing.
        if (svgaLoading == null || !svgaLoading!!.isAnimating) {
            svgaLoading?.startAnimation()
        }
        super.show()
    }

    override fun dismiss() {
        svgaLoading?.stopAnimation()
        // When showing, the dismiss listener reports the close.
        if (!isShowing) dismissCallback?.invoke(KEY_CODE_DEFAULT)
        super.dismiss()
    }

    fun setDismissCallback(
        dismissCallback: ((Int) -> Unit)? = null
    ) {
        this.dismissCallback = dismissCallback
    }

    private fun onBackgroundClick(view: View?) {
        // no-op
    }

    companion object {

        /**
         * This is negative, so it never equals a KeyEvent key code passed to the callback.
         */
        private const val KEY_CODE_DEFAULT = -10086

        private fun handleKey(
            dialog: LoadingDialog,
            di: DialogInterface?,
            keyCode: Int,
            event: KeyEvent
        ): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // A repeat count of zero skips the auto-repeat events sent while the back key is
                // held down.
                if (event.repeatCount == 0) {
                    dialog.svgaLoading?.stopAnimation()
                    dialog.dismissCallback?.invoke(keyCode)
                }
            }
            // Returning false leaves the key unconsumed, so the dialog's own back handling still
            // runs after the callback.
            return false
        }

        private fun handleDismiss(
            dialog: LoadingDialog,
            di: DialogInterface?
        ) {
            dialog.svgaLoading?.stopAnimation()
            dialog.dismissCallback?.invoke(KEY_CODE_DEFAULT)
        }

        private fun handleCancel(
            dialog: LoadingDialog,
            di: DialogInterface?
        ) {
            dialog.svgaLoading?.stopAnimation()
            dialog.dismissCallback?.invoke(KEY_CODE_DEFAULT)
        }
    }
}
