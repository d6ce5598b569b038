// Stand-in for the push SDK's token report queue (not served): tokens go out through
// YYPushDeviceInfoHttp here, so there is nothing to set up.
package com.yy.pushsvc.manager;

import com.yy.pushsvc.core.log.PushLog;

public class ReportTokenRequestManager {
    private static final ReportTokenRequestManager instance = new ReportTokenRequestManager();

    public static ReportTokenRequestManager getInstance() {
        return instance;
    }

    public void init() {
        PushLog.inst().log("ReportTokenRequestManager.init");
    }
}
