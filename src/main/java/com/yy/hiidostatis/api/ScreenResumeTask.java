/*
 * Records a resume of `page` against a StatisSessionTracker. Nothing happens unless `core` is
 * initialized. Its page controller gets the clock's current time, then the page name is written to
 * preference PREF_CPAGE through a separate pool task. Failures are logged or printed and never
 * thrown to the caller.
 */
package com.yy.hiidostatis.api;

import com.yy.hiidostatis.defs.controller.PageStatistics;
import com.yy.hiidostatis.inner.util.PreferenceUtil;
import com.yy.hiidostatis.inner.util.ThreadPool;
import com.yy.hiidostatis.inner.util.log.StatisLog;

class ScreenResumeTask implements Runnable {
    public String page;
    public StatisSessionTracker core;

    @Override
    public void run() {

        if (!StatisSessionTracker.isInitialized(core)) {
            return;
        }
        try {
            PageStatistics.PageController pageController = StatisSessionTracker.getPageController(core);
            // Duration defaults to 0 when the tracker has no clock; a missing page controller
            // skips onResume, but the page is still saved.
            long duration = 0;
            if (StatisSessionTracker.getClock(core) != null) {
                duration = StatisSessionTracker.getClock(core).getTime();
            }

            if (pageController != null) {
                pageController.onResume(duration, page);
            }
            // The preference write is queued as its own pool task, so it runs asynchronously and
            // its exceptions are only printed.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        PreferenceUtil.getInstance().putString(
                                StatisSessionTracker.getContext(core), "PREF_CPAGE",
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
