/*
 * Runnable that tells the tracker's page reporter that the named page has paused, passing null as
 * the second argument.
 */
package com.belviren.hiidostatis.api;

import com.belviren.hiidostatis.inner.util.log.Logger;

class ScreenPauseTask implements Runnable {
    public PageTracker tracker;
    public String pageName;

    @Override
    public void run() {
        // Throwable is caught so a failing reporter is only logged and never ends the thread that
        // runs this task.
        try {
            PageTracker.reporterOf(tracker).onScreenPause(pageName, null);
        } catch (Throwable t) {
            Logger.warn(this, "onScreenPause exception =%s", t);

        }
    }
}
