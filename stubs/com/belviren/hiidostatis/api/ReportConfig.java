package com.belviren.hiidostatis.api;

/**
 * Stand-in for the push-side statistics SDK's report settings: keys and version sent with each
 * report of the AppListLogger that is initialised with them.
 */
public class ReportConfig {
    String appKey;
    String channel;
    String businessAppKey;
    String version;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setBusinessAppKey(String businessAppKey) {
        this.businessAppKey = businessAppKey;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getBusinessAppKey() {
        return businessAppKey;
    }

    public String getVersion() {
        return version;
    }
}
