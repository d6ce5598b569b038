package com.belviren.hiidostatis.api;

import android.content.Context;

import com.belviren.hiidostatis.inner.util.log.Logger;

/**
 * Asks the dispatcher to refresh online configs with the core's option. It uses the given context,
 * or the core's own context when that field is null.
 */
class OnlineConfigUpdateTask implements Runnable {
    public Context context;
    public StatisCore core;

    @Override
    public void run() {
        Context currContext = context;
        if (currContext == null) {
            currContext = StatisCore.contextOf(core);
        }
        // If no context can be found or no dispatcher exists, no update happens and only a warning
        // is logged.
        if (currContext != null && StatisCore.getDispatcher() != null) {
            StatisCore.getDispatcher().updateOnlineConfigs(currContext, core.getOption());
        } else {
            Logger.warn(this, "updateOnlineConfigs error,Input context is null");
        }
    }
}
