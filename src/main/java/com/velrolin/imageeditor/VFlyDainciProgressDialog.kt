/*
 * Dialog that shows an optional message and an image, either a frame animation it starts and stops
 * or any other resource loaded through Glide. Setters keep each value in a field and apply it at
 * once if the views exist. onCreate, which the first show triggers, inflates the layout and
 * reapplies the stored values, so they may be set before showing. show starts the animation after
 * the base show, so the drawable is already loaded.
 */
package com.velrolin.imageeditor

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import com.bumptech.glide.Glide
import util.ContextUtil

/**
 * 播放动画的dialog
 */
open class VFlyDainciProgressDialog : Dialog {

    internal constructor(context: Context) : super(context) {
        // Kept for dismiss's activity check.
        ctx = context
    }

    internal constructor(
        context: Context,
        theme: Int
    ) : super(context, theme) {
        ctx = context
    }

    private var mResId: Int? = null
    private var imageViewWidth: Int? = null
    private var animationDrawable: AnimationDrawable? = null
    private var imageViewHeight: Int? = null

    private var ctx: Context? = null

    var message: CharSequence? = null
        set(message) {
            field = message
            findViewById<TextView?>(R.id.messageTv)?.let {
                it.text = message

                // A null message hides the text view; an empty one still shows it.
                it.visibility = if (message == null) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        }

    fun setMessage(@StringRes resId: Int) {
        message = context.resources.getText(resId)
    }

    override fun dismiss() {
        val activity = ContextUtil.getActivity(ctx)
        // When the activity is null or destroyed, nothing is dismissed or stopped.
        if (activity?.isDestroyed == false) {
            super.dismiss()
            stopAnimation()
        }
    }

    fun startAnimation() {
        animationDrawable?.let {
            it.start()
            it.isOneShot = false
        }
    }

    fun stopAnimation() {
        animationDrawable?.let {
            it.stop()
            it.isOneShot = false
        }
        // After this, startAnimation does nothing until setImageResource loads a new animation.
        animationDrawable = null
        findViewById<ImageView>(R.id.progressIv)?.setImageDrawable(null)
    }

    override fun show() {
        super.show()
        startAnimation()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.vfly_davinci_progress_dialog)

        // Transparent window background, so only the layout's own content is visible.
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)

        this.message = message
        mResId?.let { setImageResource(it) }
        if (imageViewWidth != null && imageViewHeight != null) {
            setImageLayoutParams(imageViewWidth!!, imageViewHeight!!)
        }
    }

    open fun setImageLayoutParams(width: Int, height: Int) {
        imageViewWidth = width
        imageViewHeight = height
        if (findViewById<ImageView>(R.id.progressIv) != null) {
            val params = findViewById<ImageView>(R.id.progressIv).layoutParams
            // dp to pixels: 135 at density 2.0 becomes 270.
            params.width = (width * context.resources.displayMetrics.density).toInt()
            params.height = (height * context.resources.displayMetrics.density).toInt()
            findViewById<ImageView>(R.id.progressIv).layoutParams = params
        }
    }

    open fun setImageResource(res: Int) {
        try {
            mResId = res
            val drawable = context.resources?.getDrawable(res)
            // An animation is set directly and kept for start and stop; other resources are
            // cleared and reloaded by Glide. Without the view, only mResId is kept, and any
            // exception is dropped.
            if (drawable is AnimationDrawable && findViewById<ImageView>(R.id.progressIv) != null) {
                findViewById<ImageView>(R.id.progressIv).setImageDrawable(drawable)
                animationDrawable = drawable
            } else if (findViewById<ImageView>(R.id.progressIv) != null) {
                findViewById<ImageView>(R.id.progressIv).setImageBitmap(null)
                Glide.with(context).load(res).into(findViewById<ImageView>(R.id.progressIv))
            }
        } catch (e: Exception) {
        }
    }

}
