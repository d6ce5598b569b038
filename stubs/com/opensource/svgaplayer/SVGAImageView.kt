// Stand-in for SVGAPlayer-Android's SVGAImageView (served only on JitPack): the animation
// player used by the loading dialog, here turning its drawable while it plays.
package com.opensource.svgaplayer

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.appcompat.widget.AppCompatImageView

class SVGAImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    var isAnimating = false
        private set

    fun startAnimation() {
        isAnimating = true
        startAnimation(RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 1000
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        })
    }

    fun stopAnimation() {
        isAnimating = false
        clearAnimation()
    }
}
