package com.zalsaza.api.config;

/** Engine switches: export the audio on its own before mixing; play several sources as one. */
public class EngineConfig {
    public static boolean exportPureAudio;
    public static boolean multiSourceEnabled;
}
