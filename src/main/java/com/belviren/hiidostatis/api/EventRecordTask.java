/*
 * Defers recording a config-change event on the StatisCore singleton until the task runs.
 */
package com.belviren.hiidostatis.api;

import event.ConfigChangeEvent;

class EventRecordTask implements Runnable {
    public ConfigChangeEvent event;

    @Override
    public void run() {
        StatisCore.getInstance().recordEvent(event);
    }

}
