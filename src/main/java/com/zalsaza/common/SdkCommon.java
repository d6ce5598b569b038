package com.zalsaza.common;

import com.zalsaza.api.config.EngineConfig;
import com.zalsaza.api.config.SdkConfig;

/** Keeps the SDK settings in step with the engine's: transitions go with multi-source playback. */
public final class SdkCommon {
    private static final SdkCommon INSTANCE = new SdkCommon();

    public static SdkCommon getInstance() {
        return INSTANCE;
    }

    public void refresh() {
        SdkConfig.transitionsEnabled = EngineConfig.multiSourceEnabled;
    }
}
