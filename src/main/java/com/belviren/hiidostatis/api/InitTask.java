/*
 * Runs SDK initialization as a task. It prepares the controller queue, applies the log switch from
 * the global config, and initializes the core with the given context, config and listener. It then
 * marks initialization finished and logs the test server, abroad and log flags.
 */
package com.belviren.hiidostatis.api;

import android.content.Context;

import com.belviren.hiidostatis.defs.controller.ControllerQueue;
import com.belviren.hiidostatis.inner.util.log.Logger;

class InitTask implements Runnable {
    public Context context;
    public ReportConfig config;
    public StatisListener listener;
    public StatisCore core;

    @Override
    public void run() {
        ControllerQueue.init(context);
        // The log switch is applied before doInit, so messages written during initialization
        // already follow the configured setting.
        Logger.setLogEnabled(WellatoSDK.getInstance().getConfig().isLogOn);
        StatisCore.doInit(core, context, config, listener);
        StatisCore.onInitFinished(core);
        Logger.info(this, "testServer = %s", WellatoSDK.getInstance().getConfig().getTestServer());
        Logger.info(this, "isAbroad = %b", WellatoSDK.getInstance().getConfig().isAbroad);
        Logger.info(this, "isLogOn = %b", WellatoSDK.getInstance().getConfig().isLogOn);
    }
}
