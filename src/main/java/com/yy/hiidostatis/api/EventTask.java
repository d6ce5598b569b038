/*
 * Reports `event` through the WellatoCore singleton, not an injected instance.
 */
package com.yy.hiidostatis.api;

import records.StatisEvent;

class EventTask implements Runnable {

    public StatisEvent event;

    @Override
    public void run() {
        WellatoCore.getInstance().reportEvent(event);
    }
}
