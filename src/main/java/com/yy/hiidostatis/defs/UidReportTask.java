package com.yy.hiidostatis.defs;

import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.defs.obj.Act;

class UidReportTask implements Runnable {

    public long userId;
    public StatisCore core;

    @Override
    public void run() {
        StatisContent content = new StatisContent();
        content.putLong("uid", userId);
        StatisCore.reportAct(core, Act.MBSDK_DO5, content, true, true, true);
    }
}
