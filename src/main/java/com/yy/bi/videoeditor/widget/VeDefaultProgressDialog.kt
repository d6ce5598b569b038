/*
 * Wraps an activity as ActivityAware and builds an empty AlertDialog for it lazily, on first
 * access.
 */
package com.yy.bi.videoeditor.widget

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import jalvevan.ActivityAware

class VeDefaultProgressDialog(val activity: Activity) : ActivityAware {

    private val dialog by lazy {
        AlertDialog.Builder(activity)
            .create()
    }
}
