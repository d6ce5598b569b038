/*
 * Runnable that reports a timestamped custom content string through the WellatoCore singleton. It
 * first asks WellatoCore.getContext about the stored core, and when that returns null it logs a
 * warning and skips the report.
 */
package com.yy.hiidostatis.api;

import com.yy.hiidostatis.inner.util.log.StatisLog;

class CustomContentTask implements Runnable {
    public long timestamp;
    public String eventName;
    public String content;
    public WellatoCore core;

    @Override
    public void run() {
        if (WellatoCore.getContext(core) == null) {
            StatisLog.warn(this, "Input context is null,sdk is not init?");
            return;
        }
        WellatoCore.getInstance().reportCustomContent(timestamp, eventName, content);
    }
}
