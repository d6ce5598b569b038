/*
 * Runnable that reports content for an event through the WellatoCore singleton, using the context
 * that WellatoCore.resolveContext picks from the stored core and context.
 */
package com.yy.hiidostatis.api;

import android.content.Context;

class ContextContentReportTask implements Runnable {
    public Context context;
    public StatisContent content;
    public String eventName;
    public WellatoCore core;

    @Override
    public void run() {
        WellatoCore.getInstance().reportStatisContentWithContext(WellatoCore.resolveContext(core, context), eventName, content);
    }
}
