/*
 * Inflates the ad-tip layout into a detached view, or returns null when no context is given.
 */
package com.dralavo.toponads.util

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.dralavo.overseaads.R

object AdTipViewFactory {
    @SuppressLint("InflateParams")
    fun createAdTipView(context: Context?): View? {
        if (null == context) return null
        // With a null root, the layout's own root layout_* attributes are not applied.
        return LayoutInflater.from(context).inflate(R.layout.view_ad_tip, null)
    }
}
