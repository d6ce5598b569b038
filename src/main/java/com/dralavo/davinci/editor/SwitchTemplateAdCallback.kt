/*
 * An ad callback that chains the switch-template interstitial through SeriesAdManager, gated by
 * the open-template flag. With that flag enabled, opening this ad schedules an open ad after a
 * preference-set delay, and load or close events do nothing more. Without the flag, a successful
 * load starts loading the switch interstitial with the fragment's viewCallback. A close then shows
 * that interstitial if it is ready, or else asks the fragment to load it again.
 */
package com.dralavo.davinci.editor

import androidx.lifecycle.lifecycleScope

import adcallback.AdCallback

import com.ad.topon.GpAdIds
import com.dralavo.commonutil.util.PreferenceUtil

import seriesad.SeriesAdManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import tv.athena.klog.api.KLog

class SwitchTemplateAdCallback(private val ids: GpAdIds, private val fragment: EditFragment) : AdCallback {
  override fun onAdOpened(key: String?) {
    KLog.i("ProVideoEditFragment", "loadSwitchTemplateInterstitialAd onAdOpened")
    // The coroutine runs in the fragment's lifecycleScope, so the pending delay and open ad are
    // cancelled if that scope is cancelled first.
    if (fragment.isAdded && !fragment.isDetached && SeriesAdManager.isEnabled("key_series_to_open_template_ad")) {
      fragment.lifecycleScope.launch(Dispatchers.Main) {
        // 延迟 preference 配置的时长（默认5秒）
        val duration = PreferenceUtil.getLong("select_pic_open_ad_duration", 5000L)
        delay(duration)
        KLog.d("ProVideoEditFragment", "loadSwitchTemplateInterstitialAd onAdOpened delay $duration ms to show openAd")
        SeriesAdManager.getOpenAdHelper().showOpenAd()
      }
    }
  }

  override fun onAdLoaded(key: String?) {
    if (SeriesAdManager.isEnabled("key_series_to_open_template_ad")) {
      // 该标记存在时，不加载本次模版插页广告
      return
    }
    val switchTemplateId = ids.switchInterstitialAdId_1
    // A null switch interstitial id skips loading entirely.
    switchTemplateId?.let {
      SeriesAdManager.load(it, fragment.viewCallback)
    }
  }

  override fun onAdLoadFailed(key: String?, code: String, msg: String?) = Unit

  override fun onAdFailedToShow(key: String?, code: String) = Unit

  override fun onAdClosed(key: String?) {
    if (SeriesAdManager.isEnabled("key_series_to_open_template_ad")) {
      // 该标记存在时，不显示本次模版插页广告
      return
    }
    val switchTemplateId = ids.switchInterstitialAdId_1
    switchTemplateId?.let {
      // With no activity, or no ready ad for this id, nothing is shown; the fragment is asked to
      // load the interstitial again instead.
      if (fragment.activity == null || !SeriesAdManager.isReady(switchTemplateId)) {
        fragment.loadSwitchTemplateInterstitialAd()
      } else {
        SeriesAdManager.show(fragment.activity, it)
      }
    }
  }
}
