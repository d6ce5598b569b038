package com.zalsaza.common;

import android.content.Context;

import com.dralavo.venus.ModelAssetUtils;
import com.zalsaza.api.config.EngineConfig;

import tv.athena.util.RuntimeInfo;

/**
 * The media engine's settings: the app context, the export settings and the paths of the Venus models that the app
 * copies from its assets on first launch (none for gestures, whose wrapper then uses its own
 * default files).
 */
public final class CommonManager {
    private static final CommonManager INSTANCE = new CommonManager();
    private final Config config = new Config();
    private static final EngineConfig ENGINE_CONFIG = new EngineConfig();

    /** Engine-wide export settings: the bit rate (bits/s) of a high-quality export. */
    public static class Config {
        public int bitRate = 6_000_000;
    }

    private CommonManager() {
    }

    public static CommonManager getInstance() {
        return INSTANCE;
    }

    public Context getAppContext() {
        return RuntimeInfo.getSAppContext();
    }

    public Config getConfig() {
        return config;
    }

    public EngineConfig getEngineConfig() {
        return ENGINE_CONFIG;
    }

    public String[] getFaceModelPaths() {
        return modelPaths("vn2Face");
    }

    public String[] getGestureModelPaths() {
        return null;
    }

    public String[] getHairSegmentModelPaths() {
        return modelPaths("vn2Hair");
    }

    private String[] modelPaths(String modelType) {
        Context context = getAppContext();
        return context == null ? null : ModelAssetUtils.INSTANCE.getModelFilePaths(context, modelType);
    }
}
