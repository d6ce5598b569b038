/*
 * Sends `config` to the online config manager, and does nothing when `sdk` is not initialized.
 */
package com.yy.hiidostatis.api;

class ConfigSendTask implements Runnable {

    public WellatoCore sdk;
    public ConfigOption config;

    @Override
    public void run() {
        if (!WellatoCore.isInitialized(sdk)) {
            return;
        }
        WellatoCore.getOnlineConfigManager().sendConfig(config);
    }
}
