/*
 * Hides the loading indicator when the host is an AppCompatActivity, then shows the reward ad for
 * adId. Nothing runs once the fragment is detached or not added.
 */
package com.dralavo.davinci.editor

import adcore.AdManager
import androidx.appcompat.app.AppCompatActivity
import app.ui.dismissLoading

/**
 * Shows the reward ad once it has loaded
 */
internal fun EditFragment.watchAdVideoOrNotLoaded(adId: String) {
    if (!isDetached && isAdded) {
        if (requireActivity() is AppCompatActivity) {
            (requireActivity() as AppCompatActivity).dismissLoading()
        }
        val rewardAdService = AdManager.getInstance().getAdService()?.rewardAdService()
        // The isAdded check above keeps requireActivity from throwing here.
        rewardAdService?.showAd(requireActivity(), adId)
    }
}
