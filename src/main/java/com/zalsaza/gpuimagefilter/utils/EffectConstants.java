package com.zalsaza.gpuimagefilter.utils;

public final class EffectConstants {
    /** Key of the file (relative to the effect's folder) in an effect's message. */
    public static final String FILE_KEY = "file";

    private EffectConstants() {
    }
}
