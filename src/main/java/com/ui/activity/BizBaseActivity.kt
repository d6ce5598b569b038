package com.ui.activity

import com.gyf.immersionbar.ImmersionBar
import app.stats.StatsDispatcher

abstract class BizBaseActivity : PermissionBaseActivity() {

    override fun onPause() {
        super.onPause()
        StatsDispatcher.getInstance().onPause(this)
    }

    override fun onResume() {
        super.onResume()
        StatsDispatcher.getInstance().onResume(this)
    }

    override fun configImmersionBar(immersionBar: ImmersionBar) {
        // Forces dark font whatever bit 0x80 says, since it runs after statusBarDarkFont(darkFont).
        immersionBar.statusBarDarkFont(true).fitsSystemWindows(false)
    }

}
