package com.yy.hiidostatis.message.module.sessionreport;

import app.message.SessionReport;
import app.message.SessionReportHolder;

/**
 * Stand-in for the statistics SDK's session report holder under its shipped (hidden) name.
 */
public class g_2 implements SessionReportHolder {
    final SessionReport report;

    public g_2(SessionReport report) {
        this.report = report;
    }
}
