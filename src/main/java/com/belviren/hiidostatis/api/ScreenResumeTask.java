/*
 * Records a page resume for a StatisCore and saves the current page name. It returns at once
 * before the core is initialized. Otherwise the page stat receives the session start time, or 0
 * when there is no session, together with the page name. A follow-up executor task stores the name
 * under PREF_CPAGE.
 */
package com.belviren.hiidostatis.api;

import com.belviren.hiidostatis.defs.controller.PageReporter;
import com.belviren.hiidostatis.inner.util.PrefStore;
import com.belviren.hiidostatis.inner.util.TaskExecutor;
import com.belviren.hiidostatis.inner.util.log.Logger;

class ScreenResumeTask implements Runnable {
    public String pageName;
    public StatisCore core;

    @Override
    public void run() {
        if (!StatisCore.isInitialized(core)) {
            return;
        }

        try {
            PageReporter.PageStat stat = StatisCore.pageStatOf(core);
            long stime = 0;
            if (StatisCore.sessionOf(core) != null) {
                stime = StatisCore.sessionOf(core).getStartTime();
            }
            // When the core has no page stat, the resume is not recorded, but the page name is
            // still queued for saving.
            if (stat != null) {
                stat.onResume(stime, pageName);
            }
            // Writing the preference in a separate task keeps its failure inside the inner catch,
            // apart from the resume already recorded.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        PrefStore.getInstance().putString(StatisCore.contextOf(core), "PREF_CPAGE", pageName);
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
