/*
 * Hides any loading indicator and then decides between a toast and finishing without an ad. Only
 * failures whose message contains the empty-ad text while the network is connected are counted.
 * The third counted failure resets the count, runs the completion callback, hides the watch-ad
 * panel and clears the origin in the cute view model.
 */
package com.dralavo.davinci.editor

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.module.CuteViewModel
import app.ui.dismissLoading
import tv.athena.util.NetworkUtils
import tv.athena.util.toast.ToastUtil

internal fun EditFragment.watchAdVideoOrNotLoadFailed(message: String?) {
    if (!isDetached && isAdded) {
        // 移除laoding
        if (requireActivity() is AppCompatActivity) {
            (requireActivity() as AppCompatActivity).dismissLoading()
        }
        if (!message.isNullOrEmpty() && message.contains("Return Ad is empty")
            && NetworkUtils.isConnected(requireActivity())
        ) {
            // The count is stored on the fragment, so it persists between calls. The first two
            // counted failures toast, and the third completes and resets the count to 0.
            adWatchCount++
            if (adWatchCount >= 3) {
                adWatchCount = 0
                editActViewModel?.completionCallback?.invoke()
                requireView().findViewById<ConstraintLayout>(R.id.cl_watch_ad).visibility =
                    View.GONE
                cuteViewModel?.from = null
            } else {
                ToastUtil.showToast("Currently no Ads,please try again later")
            }
        } else {
            ToastUtil.showToast("Currently no Ads,please try again later")
        }
    }
}
