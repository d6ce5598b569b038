/*
 * Refreshes online configs with the controller's options, using the given context or, if it is
 * null, the controller's context.
 */
package com.yy.hiidostatis.api;

import android.content.Context;

import com.yy.hiidostatis.inner.util.log.StatisLog;

class UpdateOnlineConfigTask implements Runnable {
    public WellatoCore controller;
    public Context context;

    @Override
    public void run() {
        Context context = this.context;
        if (context == null) {
            context = WellatoCore.getContext(controller);
        }

        // Stops with a warning when no context is found or no online config manager exists.
        if (context == null || WellatoCore.getOnlineConfigManager() == null) {
            StatisLog.warn(this, "updateOnlineConfigs error,Input context is null");
            return;
        }
        WellatoCore.getOnlineConfigManager().updateOnlineConfigs(context, controller.getOptions());
    }
}
