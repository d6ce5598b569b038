/*
 * Runnable that reports a custom content string with its time and event name through the shared
 * StatisCore, but only once a context can be read from the given core.
 */
package com.belviren.hiidostatis.api;

import com.belviren.hiidostatis.inner.util.log.Logger;

class CustomContentTask implements Runnable {
    public StatisCore core;
    public long time;
    public String content, eventName;

    @Override
    public void run() {

        // A null context means initialisation has not happened, so the report is dropped with a
        // warning rather than sent.
        if (StatisCore.contextOf(core) == null) {
            Logger.warn(this, "Input context is null,sdk is not init?");
            return;
        }
        StatisCore.getInstance().reportCustomContent(time, content, eventName);

    }
}
