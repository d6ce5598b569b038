/*
 * Runs SDK initialisation. Controllers are set up first, then logging follows the SDK config.
 * Next, WellatoCore.doInit runs with the given settings and params, followed by onInitDone. The
 * testServer, isAbroad and isLogOn config values are logged last.
 */
package com.yy.hiidostatis.api;

import android.content.Context;

import com.yy.hiidostatis.defs.controller.ControllerInitializer;
import com.yy.hiidostatis.inner.util.log.StatisLog;

class InitTask implements Runnable {
    public WellatoCore sdk;
    public Context context;
    public DefaultStatisLogger settings;
    public LogCollector params;

    @Override
    public void run() {
        ControllerInitializer.init(context);
        // Logging is toggled before doInit, so messages written during init already follow
        // isLogOn.
        StatisLog.setLogOn(WellatoSDK.getInstance().getConfig().isLogOn);
        WellatoCore.doInit(sdk, context, settings, params);
        WellatoCore.onInitDone(sdk);
        StatisLog.info(this, "testServer = %s", WellatoSDK.getInstance().getConfig().testServer);
        StatisLog.info(this, "isAbroad = %b", WellatoSDK.getInstance().getConfig().isAbroad);
        StatisLog.info(this, "isLogOn = %b", WellatoSDK.getInstance().getConfig().isLogOn);
    }
}
