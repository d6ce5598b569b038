/*
 * An ad callback that ignores open, loaded and show-failure events. After a load failure or a
 * close, it asks the fragment to load the switch-template interstitial again.
 */
package com.dralavo.davinci.editor

import adcallback.AdCallback

class EditFragmentCallback(val fragment: EditFragment) : AdCallback {
  override fun onAdOpened(key: String?) = Unit

  override fun onAdLoaded(key: String?) = Unit

  override fun onAdFailedToShow(key: String?, code: String) = Unit

  override fun onAdLoadFailed(key: String?, code: String, msg: String?) {
    fragment.loadSwitchTemplateInterstitialAd()
  }

  override fun onAdClosed(key: String?) {
    fragment.loadSwitchTemplateInterstitialAd()
  }
}
