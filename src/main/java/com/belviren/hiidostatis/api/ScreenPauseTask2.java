/*
 * Records a page pause on the core's page stat with null as the second argument. Any Throwable is
 * logged instead of being passed to the thread that runs the task.
 */
package com.belviren.hiidostatis.api;

import com.belviren.hiidostatis.inner.util.log.Logger;

class ScreenPauseTask2 implements Runnable {
    public String pageName;
    public StatisCore core;

    @Override
    public void run() {
        try {
            StatisCore.pageStatOf(core).onPause(pageName, null);
        } catch (Throwable e) {
            Logger.error(this, "onScreenPause exception =%s", e);
        }
    }
}
