package com.yy.hiidostatis.defs;

import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.defs.obj.Act;
import com.yy.hiidostatis.inner.implementation.ContentFiller;
import com.yy.hiidostatis.inner.util.cipher.CipherUtil;
import com.yy.hiidostatis.inner.util.log.StatisLog;

class RecentAppListReportTask implements  Runnable{

    public StatisCore core;
    public long userId;
    public String userAppList;
    public String systemAppList;

    @Override
    public void run() {
        if ((userAppList == null || userAppList.length() == 0) && (systemAppList == null || systemAppList.length() == 0)) {
            StatisLog.warn(StatisCore.class, "applist is empty\uff0cno report applist !");
            return;
        }

        StatisContent content = new StatisContent();
        try {
            Act act = Act.MBSDK_RECENT_APPLIST;
            String actName = act.toString();
            ContentFiller.fillBasic(StatisCore.getContext(core), content, actName, StatisCore.getConfig(core).getVersion());
            ContentFiller.fillExtra(StatisCore.getContext(core), content);
            String eventVal = content.getString("act");
            String timeVal = content.getString("time");
            // the encryption key is derived from the act name and report time
            String key = CipherUtil.hashHex(eventVal + timeVal + "WellatoData").toLowerCase().substring(0, 8);

            content.putLong("uid", userId);
            String userAppStr = userAppList == null ? "" : userAppList;
            String userEncryptedAppList = CipherUtil.desEncrypt(userAppStr, key);
            content.putString("userapp", userEncryptedAppList);
            String systemAppStr = systemAppList == null ? "" : systemAppList;
            content.putString("systemapp", CipherUtil.desEncrypt(systemAppStr, key));
            StatisLog.debug(StatisCore.class, "applist length is %d", userEncryptedAppList.length());
            StatisCore.reportAct(core, act, content, false, false, true);
        } catch (Throwable e) {
            StatisLog.error(StatisCore.class, "encrypt exception %s", e);
        }
    }
}
