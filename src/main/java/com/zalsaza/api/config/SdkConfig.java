package com.zalsaza.api.config;

/** What the SDK does with the filters it reads: hand clip transitions to the source side. */
public final class SdkConfig {
    public static boolean transitionsEnabled;

    private SdkConfig() {
    }
}
