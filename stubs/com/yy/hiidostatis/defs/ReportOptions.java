package com.yy.hiidostatis.defs;

/**
 * Stand-in for the statistics SDK's report options, built from WellatoSDK's config.
 */
public class ReportOptions {
    private boolean debugMode;
    private String appKey;
    private int queueCapacity;

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setQueueCapacity(int queueCapacity) {
        this.queueCapacity = queueCapacity;
    }
}
