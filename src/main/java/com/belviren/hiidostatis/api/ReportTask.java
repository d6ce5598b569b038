/*
 * Hands the report data to the dispatcher. The data is dropped without any log if the core is not
 * yet initialized.
 */
package com.belviren.hiidostatis.api;

class ReportTask implements Runnable {
    public ReportData data;
    public StatisCore core;

    @Override
    public void run() {
        if (!StatisCore.isInitialized(core)) {
            return;
        }
        StatisCore.getDispatcher().report(data);
    }
}
