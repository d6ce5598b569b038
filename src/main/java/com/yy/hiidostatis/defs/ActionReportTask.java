package com.yy.hiidostatis.defs;

import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.defs.obj.Act;
import com.yy.hiidostatis.inner.util.StringUtil;
import com.yy.hiidostatis.inner.util.log.StatisLog;

class ActionReportTask implements Runnable {

    public long userId;
    public String appName;
    public String pageName;
    public String eventName;
    public StatisCore core;

    @Override
    public void run() {
        if (StringUtil.isEmpty(appName) && StringUtil.isEmpty(pageName) && StringUtil.isEmpty(eventName)) {
            StatisLog.warn(StatisCore.class, "Input appa is null && page is null && event is null ");
            return;
        }
        StatisContent content = new StatisContent();
        content.putLong("uid", userId);
        content.putString("appa", appName);
        content.putString("page", pageName);
        content.putString("even", eventName);
        StatisCore.reportAct(core, Act.MBSDK_ACTION, content, true, true,false);
    }

}
