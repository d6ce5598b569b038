/*
 * Calls StatisSessionTracker.dispatch on the tracker held in `core`.
 */
package com.yy.hiidostatis.api;

class DispatchTask implements Runnable {
    public StatisSessionTracker core;

    @Override
    public void run() {
        StatisSessionTracker.dispatch(core);
    }
}
