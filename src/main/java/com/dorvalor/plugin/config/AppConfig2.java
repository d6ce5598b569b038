/*
 * Holds compile-time constants for the plugin: version and SDK identifiers, a debug flag, server
 * endpoints, event name strings and numeric result codes, grouped into nested static classes so
 * callers reach them by qualified name.
 */
package com.dorvalor.plugin.config;

/**
 * Final, so it cannot be subclassed, and every member is static.
 */
public final class AppConfig2 {

    /**
     * Version information
     */
    public static final String versionName = "1.0.5";
    public static final int versionCode = 5;

    /**
     * A constant false, so branches guarded by it can be dropped by the compiler.
     */
    public static final boolean debugEnabled = false;

    public static final String sdkName = "dorvalor";
    public static final int sdkType = 2;
    public static final int sdkSubtype = 3;

    /**
     * Server endpoints
     */
    public static final class ServerUrls {
        public static final String serverVersion = "1.0";
        public static final String apiUrl = "https://aa.sdk-api.example/v1/d_api";
        public static final String ptkUrl = "https://pitk.sdk-api.example/v1/ptk";
    }

    public static final class StateCodes {
        /**
         * Unlike the other values here, these two are not final and can be reassigned at run time.
         */
        public static int stateOne = 1;
        public static int stateTwo = 2;
    }

    public static final class EventNames {
        public static final String splashShowEvent = "P_SY";
        public static final String userDataEvent = "P_UD_TE";
        public static final String crashEvent = "P_CE_PE";
        public static final String appStartEvent = "S_ASF_ATT";
        public static final String appStatEvent = "S_AJS_ATT";
    }

    public static final class ResultCodes {
        public static final int resultSuccess = 0;
        public static final int resultFailure = 1;
        public static final int resultPending = 2;
    }
}
