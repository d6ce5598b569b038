package com.dralavo.davinci.editor

import adcore.AdManager
import app.ui.FragmentLoadingExt

internal fun EditFragment.lockRewardAdLoaded(adId: String) {
    if (!isDetached && isAdded) {
        // 移除laoding
        FragmentLoadingExt.dismissLoading(this)
        // If no ad business or reward service exists, the loading is dismissed and nothing is
        // shown.
        val rewardAdService = AdManager.getInstance().getAdService()?.rewardAdService()
        rewardAdService?.showAd(activity, adId)
    }
}
