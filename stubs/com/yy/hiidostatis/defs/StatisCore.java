package com.yy.hiidostatis.defs;

import android.content.Context;

import com.yy.hiidostatis.api.StatisConfig;
import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.api.WellatoCore;
import com.yy.hiidostatis.defs.obj.Act;

/**
 * Stand-in for the statistics SDK's report helper of the defs tasks: each act goes to the one
 * core (WellatoCore), under the act's name, with the app's version name.
 */
public class StatisCore {
    final WellatoCore core;

    public StatisCore(WellatoCore core) {
        this.core = core;
    }

    public static void reportAct(StatisCore s, Act act, StatisContent content, boolean withCommonInfo, boolean withLoginRecord, boolean persist) {
        s.core.reportStatisContent(act.toString(), content, withCommonInfo, withLoginRecord, persist);
    }

    public static Context getContext(StatisCore s) {
        return WellatoCore.getContext(s.core);
    }

    public static StatisConfig getConfig(StatisCore s) {
        Context context = getContext(s);
        try {
            return new StatisConfig(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            return new StatisConfig(null);
        }
    }
}
