// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): holds the SDK's settings; no
// settings are fetched here, so the default ones are used.
package com.drarorex.expressad.setting;

public final class SettingManager {
    private static final SettingManager INSTANCE = new SettingManager();
    private static final Setting DEFAULT_SETTING = new Setting();

    public static SettingManager getInstance() {
        return INSTANCE;
    }

    public static Setting getDefaultSetting() {
        return DEFAULT_SETTING;
    }
}
