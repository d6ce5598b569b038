package com.yy.bimodule.resourceselector.resource.service.drawable

import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable

/**
 * Fades from the first layer to the second over the duration set with setDuration.
 */
class CrossFadeDrawable(layers: Array<Drawable?>, crossFade: Boolean) : TransitionDrawable(layers) {

    private var duration = 0

    init {
        isCrossFadeEnabled = crossFade
    }

    fun setDuration(duration: Int) {
        this.duration = duration
    }

    override fun startTransition(durationMillis: Int) {
        super.startTransition(maxOf(duration, durationMillis))
    }

    override fun reverseTransition(duration: Int) {
        super.reverseTransition(maxOf(this.duration, duration))
    }
}
