/*
 * Builds one app-list report from a user-app string and a system-app string and sends it through
 * StatisCore. The caller sets statis, uid, userApps and systemApps, then runs the task. run fills
 * the basic and common fields, derives a per-report key from the map's act and time values,
 * encrypts both lists with that key and passes the map to sendContent.
 */
package com.belviren.hiidostatis.defs;

import com.belviren.hiidostatis.api.StatisContent;
import com.belviren.hiidostatis.defs.obj.Act;
import com.belviren.hiidostatis.inner.implementation.ReportSender;
import com.belviren.hiidostatis.inner.util.cipher.CipherUtil;
import com.belviren.hiidostatis.inner.util.log.Logger;

class AppListReportTask implements Runnable {
    public StatisCore statis;

    public long uid;
    public String userApps;
    public String systemApps;

    @Override
    public void run() {
        // The report is skipped only when both lists are null or empty; if one has content, a null
        // other list is encrypted as an empty string.
        if ((userApps == null || userApps.length() == 0) && (systemApps == null || systemApps.length() == 0)) {
            Logger.warn(AppListLogger.class, "applist is empty，no report applist !");
            return;
        }

        StatisContent mapping = new StatisContent();

        try {
            Act act = Act.MBSDK_RECENT_APPLIST;

            // Fill the common report fields, including act and time.
            String action = act.toString();
            ReportSender.fillBasicFields(StatisCore.getContext(statis), mapping, action, StatisCore.getOptions(statis).getAppKey());
            ReportSender.fillCommonFields(StatisCore.getContext(statis), mapping);

            // The DES key is derived from act, time and a fixed suffix.
            String act_time = mapping.get("act") + mapping.get("time") + "WellatoData";
            // The key is the first 8 characters of the lowercased digest.
            String key = CipherUtil.digest(act_time).toLowerCase().substring(0, 8);

            mapping.putLong("uid", uid);

            String encryptedUserApp = CipherUtil.encrypt(userApps == null ? "" : userApps, key);
            mapping.putString("userapp", encryptedUserApp);

            String encryptedSystemApp = CipherUtil.encrypt(systemApps == null ? "" : systemApps, key);
            mapping.putString("systemapp", encryptedSystemApp);

            Logger.debug(AppListLogger.class, "applist length is %d", encryptedUserApp.length());

            StatisCore.sendContent(statis, act, mapping, false, false, true);
        } catch (Throwable e) {
            Logger.error(AppListLogger.class, "encrypt exception %s", e);
        }
    }
}
