/*
 * Sends a report holding only the caller-set uid as Act.MBSDK_DO5 through the caller-set
 * StatisCore.
 */
package com.belviren.hiidostatis.defs;

import com.belviren.hiidostatis.api.StatisContent;
import com.belviren.hiidostatis.defs.obj.Act;

class UidReportTask implements Runnable {
    public long uid;
    public StatisCore statis;

    @Override
    public void run() {
        StatisContent event = new StatisContent();
        event.putLong("uid", uid);
        StatisCore.sendContent(statis, Act.MBSDK_DO5, event, true, true, true);
    }
}
