/*
 * Forwards integer animator values to a ValueListener and skips values equal to the last one it
 * delivered, so each change reaches the listener once.
 */
package app.media

import android.animation.ValueAnimator

class AnimatedValueListener : ValueAnimator.AnimatorUpdateListener {
    var listener: ValueListener? = null
    /**
     * The start value of -1 means a first animated value of -1 is not forwarded.
     */
    var lastValue: Int = -1

    override fun onAnimationUpdate(animation: ValueAnimator) {

        val value = animation.animatedValue as Int

        if (value != lastValue) {
            listener?.onValue(value)
            lastValue = value
        }
    }

    interface ValueListener {
        fun onValue(value: Int)
    }

}
