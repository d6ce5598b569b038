// Stand-in for the push SDK's third-party token report option (not served).
package com.yy.pushsvc.core.config;

public class ReportThirdTokenOption {
    public long reportInterval;
    public boolean enableOptimize;

    public void setReportInterval(long interval) {
        reportInterval = interval;
    }

    public void setEnableOptimize(boolean enable) {
        enableOptimize = enable;
    }
}
