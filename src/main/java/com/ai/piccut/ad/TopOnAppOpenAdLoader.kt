/*
 * Drives the app-open ad from the lifecycle it observes: each start shows an ad and each pause
 * loads the next one, so an ad can be ready for the following start.
 */
package com.ai.piccut.ad

import app.ad.AdIdManager
import app.ad.TopOnOpenAdHelper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import tv.athena.klog.api.KLog

object TopOnAppOpenAdLoader : LifecycleObserver {

    /**
     * Built on first use with the app-open ID, which may be null.
     */
    val topOnOpenAdHelper by lazy {
        TopOnOpenAdHelper(AdIdManager.getAdIds()?.appOpenAdId)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        KLog.i("TopOnAppOpenAdLoader", "onStart")
        topOnOpenAdHelper.showOpenAd()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        KLog.i("TopOnAppOpenAdLoader", "onPause")
        topOnOpenAdHelper.loadOpenAd()
    }
}
