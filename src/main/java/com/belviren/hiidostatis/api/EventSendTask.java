/*
 * Defers sending a config-change event through the StatisCore singleton until the task runs.
 */
package com.belviren.hiidostatis.api;

import event.ConfigChangeEvent;

class EventSendTask implements Runnable {
    public ConfigChangeEvent event;

    @Override
    public void run() {
        StatisCore.getInstance().sendEvent(event);

    }

}
