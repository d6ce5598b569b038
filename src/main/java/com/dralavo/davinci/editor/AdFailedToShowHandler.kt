/*
 * Hides the loading indicator and reports false to the callback, but only while the fragment is
 * still attached.
 */
package com.dralavo.davinci.editor

import app.ui.dismissLoading

internal fun EditFragment.handleAdFailedToShow(callback: (Boolean) -> Unit) {
  if (isDetached || !isAdded) {
    return
  }
  dismissLoading()
  callback(false)
}
