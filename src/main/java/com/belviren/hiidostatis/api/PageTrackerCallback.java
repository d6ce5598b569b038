/*
 * Bridges resume and pause events from ActivityMonitor into the PageTracker's page timing. Each
 * activity is named through the tracker's own page naming.
 */
package com.belviren.hiidostatis.api;

import android.app.Activity;

import com.belviren.hiidostatis.defs.controller.ActivityMonitor;
import session.SessionInfo;

class PageTrackerCallback implements ActivityMonitor.ActivityCallback {
    public PageTracker core;

    @Override
    public void onActivityResumed(Activity activity) {
        SessionInfo session = core.getSession();
        // The start time stays 0 when there is no session, so a resume before any session passes
        // 0.
        long sessionTime = 0;
        if(session != null){
            sessionTime = session.getStartTime();
        }
        PageTracker.onPageResumed(core, sessionTime, PageTracker.pageNameOf(core, activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pauses always use the option that defers reporting to a later resume.
        PageTracker.onPagePaused(core, PageTracker.pageNameOf(core, activity), WellatoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
    }

}
