/*
 * Handles the watch-ad result for EditFragment and does nothing once the fragment is detached.
 * When the ad was watched, it hides the watch-ad prompt and clears the view model's from value. In
 * every attached case it then calls makeMaterial.
 */
package com.dralavo.davinci.editor

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

import com.dralavo.davinci.R
import com.dralavo.davinci.editor.module.CuteViewModel

internal class WatchAdCallbackListener(private val fragment: EditFragment) : (Boolean) -> Unit {
    override fun invoke(watched: Boolean) {
        if (fragment.isDetached || !fragment.isAdded) {
            return
        }
        if (watched) {
            // 隐藏观看广告的提示布局
            fragment.requireView().findViewById<ConstraintLayout>(R.id.cl_watch_ad).visibility = View.GONE
            // cuteViewModel is nullable; when it is null, the safe call skips clearing from.
            fragment.cuteViewModel?.from = null
        }
        // makeMaterial receives true only when the ad was not watched.
        fragment.makeMaterial(!watched)
    }
}
