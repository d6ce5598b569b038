/*
 * Hides the loading indicator and reports false to the callback, but only while the fragment is
 * added.
 */
package com.dralavo.davinci.editor

import app.ui.dismissLoading

internal fun EditFragment.lockRewardAdLoadFailed(callback: (Boolean) -> Unit) {
    if (!isDetached && isAdded) {
        // 移除laoding
        dismissLoading()
        callback.invoke(false)
    }
}
