/*
 * Click listener that calls ActivityUtils.prepareFinish on its activity and then finishes it; the
 * activity must be assigned before the first click.
 */
package com.ui.activity

import android.view.View
import com.dralavo.commonutil.util.ActivityUtils

private class FinishClickListener : View.OnClickListener {

    lateinit var activity: BizBaseActivity

    override fun onClick(v: View?) {
        ActivityUtils.prepareFinish(activity)
        activity.finish()
    }
}
