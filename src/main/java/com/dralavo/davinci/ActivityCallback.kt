/*
 * Declares three hooks, each receiving the Activity that enters, exits or is released.
 */
package com.dralavo.davinci

import android.app.Activity

/**
 * Activity 事件回调
 *
 */
interface ActivityCallback {
    fun onActivityEnter(activity: Activity)
    fun onActivityExit(activity: Activity)
    fun onActivityRelease(activity: Activity)
}
