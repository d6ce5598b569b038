/*
 * Tells the WellatoCore page controller that `page` paused, with null as the second argument; any
 * failure, including a missing controller, is logged.
 */
package com.yy.hiidostatis.api;

import com.yy.hiidostatis.inner.util.log.StatisLog;

class ScreenPauseTask2 implements Runnable {

    public String page;
    public WellatoCore sdk;

    @Override
    public void run() {
        try {
            WellatoCore.getPageController(sdk).onPause(page, null);
        } catch (Throwable e) {
            StatisLog.error(this, "onScreenPause exception =%s", e);
        }
    }
}
