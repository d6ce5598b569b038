package com.yy.hiidostatis.api;

class TimedEventTask implements Runnable {
    public long time;
    public String eventName;

    @Override
    public void run() {
        // The time is taken from the field as set, not from when the task runs.
        WellatoCore.getInstance().reportTimedEvent(time, eventName);
    }
}
