/*
 * Reports true to the callback when the fragment is still added.
 */
package com.dralavo.davinci.editor

/**
 * 当用户关闭奖励广告
 */
internal fun EditFragment.lockRewardAdClosed(callback: (Boolean) -> Unit) {
    if (!isDetached && isAdded) {
        // 锁定效果通过广告，执行成功
        callback.invoke(true)
    }
}
