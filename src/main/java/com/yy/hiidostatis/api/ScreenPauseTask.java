/*
 * Runnable that tells the page tracker chosen by StatisSessionTracker.getPageTracker for the
 * stored tracker that a screen paused, with a null second argument. Any Throwable is logged as a
 * warning rather than rethrown.
 */
package com.yy.hiidostatis.api;

import com.yy.hiidostatis.inner.util.log.StatisLog;

class ScreenPauseTask implements Runnable {
    public String pageNameUtf8;
    public StatisSessionTracker tracker;

    @Override
    public void run() {
        try {
            StatisSessionTracker.getPageTracker(tracker).onScreenPause(pageNameUtf8, null);
        } catch (Throwable t) {
            StatisLog.warn(this, "onScreenPause exception =%s", t);
        }
    }
}
