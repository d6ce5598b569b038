/*
 * Forwards activity resume and pause to the session tracker's screen statistics, using the page
 * name the tracker derives from the activity.
 */
package com.yy.hiidostatis.api;

import android.app.Activity;

import com.yy.hiidostatis.defs.controller.ActivityCallbacks;

import timing.ActivityTimer;

class PageLifecycleListener implements ActivityCallbacks.ActivityListener{
    public StatisSessionTracker core;

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityTimer activityInfo = core.getActivityTimer();
        // The time stays 0 when the tracker has no ActivityTimer.
        long time = 0;
        if (activityInfo != null) {
            time = activityInfo.getTime();
        }
        StatisSessionTracker.onScreenResume(core, time, StatisSessionTracker.getPageName(core, activity));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pause passes REPORT_ON_FUTURE_RESUME as its report option.
        StatisSessionTracker.onScreenPause(core, StatisSessionTracker.getPageName(core, activity), WellatoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
    }
}
