/*
 * Runnable that carries an event name, content and persist flag into WellatoCore's
 * reportStatisContent, with both middle flags fixed to true.
 */
package com.yy.hiidostatis.api;

class ContentReportTask implements Runnable {
    public String eventName;
    public StatisContent content;
    public boolean persist;

    @Override
    public void run() {
        WellatoCore.getInstance().reportStatisContent(eventName, content, true, true, persist);
    }
}
