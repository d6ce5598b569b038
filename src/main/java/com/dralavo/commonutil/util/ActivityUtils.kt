package com.dralavo.commonutil.util

import android.app.Activity
import tv.athena.util.ImeUtil

/**
 * Activity helpers.
 */
object ActivityUtils {

    /** Before an activity finishes: its soft keyboard goes down with it. */
    @JvmStatic
    fun prepareFinish(activity: Activity) {
        ImeUtil.hideIME(activity)
    }
}
