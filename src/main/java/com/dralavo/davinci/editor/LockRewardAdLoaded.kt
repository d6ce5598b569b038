/*
 * Hides the loading indicator, then shows the reward ad with adId in the host activity while the
 * fragment is added.
 */
package com.dralavo.davinci.editor

import adcore.AdManager
import app.ui.dismissLoading

internal fun EditFragment.lockRewardAdLoaded(adId: String) {
    if (!isDetached && isAdded) {
        // 移除laoding
        dismissLoading()
        // If no ad service exists, no ad is shown and no error is raised.
        val rewardAdService = AdManager.getInstance().getAdService()?.rewardAdService()
        rewardAdService?.showAd(activity, adId)
    }
}
