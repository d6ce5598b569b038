/*
 * Converts dp values to pixels using the app's display density.
 */
package com.dralavo.toponads.util

import android.content.res.Resources
import adcore.AdConfigHolder

fun getAppResources(): Resources? {
    return AdConfigHolder.context?.applicationContext?.resources
}

fun dpToPx(dp: Float): Int {
    val displayMetrics = getAppResources()?.displayMetrics
    val density = displayMetrics?.density ?: 1f
    // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.625 gives 26.75, truncated to 26;
    // with no context, density 1 is used.
    return (dp * density + 0.5f).toInt()
}
