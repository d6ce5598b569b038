/*
 * Runnable that passes the event, content and realTime flag to the singleton's
 * reportStatisContentRealTime, with the context chosen by WellatoCore.resolveContext from core and
 * context.
 */
package com.yy.hiidostatis.api;

import android.content.Context;

class ContextPersistReportTask implements Runnable {
    public Context context;
    public String event;
    public StatisContent content;
    public boolean realTime;
    public WellatoCore core;

    @Override
    public void run() {
        WellatoCore.getInstance().reportStatisContentRealTime(WellatoCore.resolveContext(core, context), event, content, realTime);
    }
}
