/*
 * Defers saving an extra event on the StatisCore singleton until the task runs.
 */
package com.belviren.hiidostatis.api;

import event.ExtraEvent;

class EventSaveTask implements Runnable {
    public ExtraEvent event;

    @Override
    public void run() {
        StatisCore.getInstance().saveEvent(event);
    }

}
