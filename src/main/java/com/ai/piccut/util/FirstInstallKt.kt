/*
 * Tracks first install with a preference flag that defaults to true and is cleared after the
 * delayed report runs.
 */
package com.ai.piccut.util

import com.ai.piccut.R
import com.dralavo.commonutil.thread.ThreadUtils
import com.dralavo.commonutil.util.PreferenceUtil

/**
 * 是否为首次安装
 */
fun isFirstInstall(): Boolean {
    return PreferenceUtil.getBooleanByRes(R.string.pre_key_first_install, true)
}

/**
 * 延迟两秒上报 @feature 首次安装
 */
fun reportFirstInstallDelayed(report: () -> Unit) {
    ThreadUtils.runAsyncDelayed({
        if (isFirstInstall()) {
            report()
            // Cleared only after report returns, so a report that throws is attempted again on a
            // later call.
            PreferenceUtil.putBooleanByRes(R.string.pre_key_first_install, false)
        }
    }, 2000)
}
