package com.dralavo.davinci.editor

import app.audio.AdManager
import app.ui.FragmentLoadingExt

internal fun EditFragment.lockRewardAdLoaded(adId: String) {
    if (!isDetached && isAdded) {
        // 移除laoding
        FragmentLoadingExt.dismissLoading(this)
        // If no ad business or reward service exists, the loading is dismissed and nothing is
        // shown.
        val rewardAdService = AdManager.get().getAdBusiness()?.rewardAdService()
        rewardAdService?.show(activity, adId)
    }
}
