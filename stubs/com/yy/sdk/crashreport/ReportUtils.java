package com.yy.sdk.crashreport;

/**
 * Stand-in for the crash SDK's report identity: app id, user guid and app version written into
 * every crash report.
 */
public class ReportUtils {
    static volatile String appId;
    static volatile String guid;
    static volatile String version;

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setGUid(String id) {
        guid = id;
    }

    public static void setVersion(String v) {
        version = v;
    }
}
