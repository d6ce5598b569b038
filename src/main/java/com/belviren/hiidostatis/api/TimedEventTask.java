/*
 * Runnable that passes a stored time and event name to the shared StatisCore's timed event report.
 */
package com.belviren.hiidostatis.api;

class TimedEventTask implements Runnable {
    public long time;
    public String eventName;

    @Override
    public void run() {
        StatisCore.getInstance().reportTimedEvent(time, eventName);
    }
}
