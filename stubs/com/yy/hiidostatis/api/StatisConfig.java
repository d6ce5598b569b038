package com.yy.hiidostatis.api;

/**
 * Stand-in for the statistics SDK's app settings: the app key and version reports carry.
 */
public class StatisConfig {
    private final String version;

    public StatisConfig(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
