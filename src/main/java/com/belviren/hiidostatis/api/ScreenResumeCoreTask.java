/*
 * Records a page resume for a PageTracker and saves the current page name. Nothing happens until
 * the tracker is initialized. Otherwise the session start time, or 0 without a session, goes with
 * the page name to the page stat. The name is then stored under PREF_CPAGE by a separate executor
 * task.
 */
package com.belviren.hiidostatis.api;

import com.belviren.hiidostatis.defs.controller.PageReporter;
import com.belviren.hiidostatis.inner.util.PrefStore;
import com.belviren.hiidostatis.inner.util.TaskExecutor;
import com.belviren.hiidostatis.inner.util.log.Logger;

class ScreenResumeCoreTask implements Runnable {
    public String pageName;
    public PageTracker core;

    @Override
    public void run() {
        if (!PageTracker.isInitialized(core)) {
            return;
        }

        try {
            PageReporter.PageStat stat = PageTracker.pageStatOf(core);
            long stime = 0;
            if (PageTracker.sessionOf(core) != null) {
                stime = PageTracker.sessionOf(core).getStartTime();
            }
            // A null page stat skips recording the resume, but the page name is still saved below.
            if (stat != null) {
                stat.onResume(stime, pageName);
            }
            // The preference write is queued as its own task, so its failure is caught there and
            // cannot undo or interrupt the resume already recorded.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        PrefStore.getInstance().putString(PageTracker.contextOf(core), "PREF_CPAGE", pageName);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            Logger.error(this, "onScreenResume exception =%s", e);
        }
    }
}
