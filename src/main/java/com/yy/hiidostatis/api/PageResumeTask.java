/*
 * Records a resume of `page` against a WellatoCore. Nothing happens unless the SDK is initialized.
 * The page controller receives the clock's current time, then a second pool task stores the page
 * name under preference key PREF_CPAGE. Failures are logged and swallowed.
 */
package com.yy.hiidostatis.api;

import com.yy.hiidostatis.defs.controller.PageStatistics;
import com.yy.hiidostatis.inner.util.PreferenceUtil;
import com.yy.hiidostatis.inner.util.ThreadPool;
import com.yy.hiidostatis.inner.util.log.StatisLog;

class PageResumeTask implements Runnable {

    public WellatoCore sdk;
    public String page;

    @Override
    public void run() {
        if (!WellatoCore.isInitialized(sdk)) {
            return;
        }
        try {
            PageStatistics.PageController pageController = WellatoCore.getPageController(sdk);
            // Duration stays 0 without a clock; a null controller skips onResume, but the page is
            // still stored.
            long duration = 0;
            if (WellatoCore.getClock(sdk) != null) {
                duration = WellatoCore.getClock(sdk).getTime();
            }

            if (pageController != null) {
                pageController.onResume(duration, page);
            }
            // The preference write runs in its own pool task, asynchronously to onResume, and its
            // errors are only printed.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        PreferenceUtil.getInstance().putString(
                                WellatoCore.getContext(sdk), "PREF_CPAGE",
                                page);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            StatisLog.error(this, "onScreenResume exception =%s", e);
        }
    }

}
