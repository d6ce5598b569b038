/*
 * Clears the core's report-scheduled flag. The core is reached through the owning schedule task's
 * scheduler, so owner must be set.
 */
package com.belviren.hiidostatis.api;

class ReportScheduleResetTask implements Runnable {
    public StatisCore.ReportScheduler.ReportScheduleTask owner;

    @Override
    public void run() {
        StatisCore.setReportScheduled(owner.scheduler.core, false);
    }
}
