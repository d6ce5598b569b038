/*
 * Shows a tip dialog offering a delete action or a reward ad action, with a close view that only
 * dismisses it.
 */
package com.dralavo.davinci.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import com.dralavo.davinci.R

/**
 * 去给激励广告的提醒弹框
 */
class RewardAdTipDialog @JvmOverloads constructor(
    context: Context,
    private val delCallBack: () -> Unit,
    private val adCallBack: () -> Unit,
    themeResId: Int = R.style.com_dialog
) : Dialog(context, themeResId), View.OnClickListener {

    init {
        setContentView(R.layout.dialog_reward_ad_tip)
        findViewById<View>(R.id.view_close).setOnClickListener(this)
        findViewById<View>(R.id.tv_del).setOnClickListener(this)
        findViewById<View>(R.id.tv_ad).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The close view runs no callback and only reaches the shared dismiss below.
            R.id.view_close-> {

            }
           R.id.tv_del-> {
                delCallBack.invoke()
            }
           R.id.tv_ad-> {
               adCallBack.invoke()
            }
        }
        // Every click dismisses, after any callback has finished.
        dismiss()
    }
}
