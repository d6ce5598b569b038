/*
 * Runs the completion callback, if one is set, without checking whether the fragment is added.
 */
package com.dralavo.davinci.editor

/**
 * 当用户获得实质性奖励
 */
internal fun EditFragment.watchAdVideoOrNotUserEarnedReward() {
    editActViewModel?.completionCallback?.invoke()
}
