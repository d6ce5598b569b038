/*
 * Entry point for statistics reporting: a static instance holds a Config and a StatisClient. Page,
 * user id and event calls do no work of their own and forward straight to that client, filling in
 * the fixed values the client needs. Config carries the app key, channel, page whitelist, sampler
 * and cache and batching settings, and buildCommonParams copies some of them into an
 * AppListLogger. The report host fields are static and volatile, so a change from one thread is
 * seen by others without locking.
 */
package com.belviren.hiidostatis.api;

import android.content.Context;
import android.text.TextUtils;

import com.belviren.hiidostatis.api.sample.Sampler;
import com.belviren.hiidostatis.defs.AppListLogger;
import com.belviren.hiidostatis.inner.util.hdid.DeviceIdUtil;

import java.util.Map;
import java.util.Set;

public class WellatoSDK {
    /**
     * Volatile so a host set at runtime is visible to every thread that builds a report URL.
     */
    public static volatile String reportHost = "data-report.example";
    public static volatile String[] reportHosts = new String[]{"203.0.113.10","203.0.113.11"};

    /**
     * Created eagerly when the class loads, so getInstance never returns a freshly built object.
     */
    public static WellatoSDK instance = new WellatoSDK();

    public Config config;

    public StatisClient api;

    public static boolean debugEnabled = false;

    public WellatoSDK() {
        AppState currentAppState = AppState.UNKNOWN;
        // Every public reporting method below goes through this client.
        api = new DefaultStatisClient();
        config = new Config();
    }

    /**
     * 获取report url的host地址
     *
     * @return host地址
     */
    public static String getReportHost() {
        return reportHost;
    }

    /**
     * 获取report url的多个host地址
     *
     * @return host地址
     */
    public static String[] getReportHosts() {
        return reportHosts;
    }

    /**
     * Get the client.
     *
     * @return client
     */
    public static WellatoSDK getInstance() {
        return instance;
    }

    public enum PageActionReportOption {
        REPORT_ON_FUTURE_RESUME, DO_NOT_REPORT_ON_FUTURE_RESUME
    }


    /**
     * Copies reportOnPause, the app key and maxCacheSize from the current config into a new
     * AppListLogger, so later config changes do not reach a logger already built.
     */
    public AppListLogger buildCommonParams() {
        AppListLogger params = new AppListLogger();
        params.setReportOnPause(getConfig().reportOnPause);
        params.setAppKey(Config.appKeyOf(getConfig()));
        params.setMaxCacheSize(getConfig().maxCacheSize);
        return params;
    }

    /**
     * Retrieves the unique device id.
     *
     * @return unique device id String
     */
    @Deprecated
    public String getHdid(Context context) {
        return DeviceIdUtil.fetchHdid(context);
    }

    public PageReporter getReporter() {
        return api.getReporter();
    }

    public Config getConfig() {
        return config;
    }


    public boolean hasChannel() {
        // TextUtils.isEmpty is true for both null and empty strings, so an unset or blank channel
        // counts as absent.
        return getConfig() != null && !TextUtils.isEmpty(getConfig().getChannel());
    }

    public boolean hasAppKey() {
        return getConfig() != null && !TextUtils.isEmpty(getConfig().getAppKey());
    }


    public void reportPage(String contentFlag, int eventFlag, String pageId, String pageType, long duration) {
        // The client's final delay argument is always 1 here; callers of this method cannot pick
        // another delay.
        api.reportPage(contentFlag, eventFlag, pageId, pageType, duration, 1);
    }

    public void setUserId(String uid) {
        api.setUserId(uid);
    }


    /**
     * Reports event.
     */
    public void reportEvent(int eventId, String label, long times, String value) {
        // Passes null for the parameter map; reportEventWithParams below is the same call with a
        // caller-supplied map.
        api.reportEvent(eventId, label, times, value, null);
    }

    public void reportEventWithParams(int eventId, String label, long times, String value, Map<String, String> paramMap) {
        api.reportEvent(eventId, label, times, value, paramMap);
    }

    /**
     * Receives the device id from DeviceIdTask once it has been fetched.
     */
    public interface DeviceIdCallback {
        void onDeviceId(String deviceId);
    }

    public static class Config {

        /**
         * Volatile so an app key set on one thread is seen by threads that read it for reports.
         */
        public volatile String appKey;
        public String channel;

        public boolean persistEnabled = true;
        public boolean crashReportEnabled = true;

        public Set<String> pageWhitelist;

        @Deprecated
        public boolean reportOnResume = true;

        @Deprecated
        public boolean reportOnPause = false;

        @Deprecated
        public int maxCacheSize = 100;

        /**
         * Defaults: a 60-second session timeout and batches of 10.
         */
        public int sessionTimeoutSeconds = 60;

        public int batchSize = 10;
        @Deprecated
        public long reportIntervalMillis = 30000L;
        @Deprecated
        public int retryCount = 5;

        /**
         * Final, so the sampler stays the same object for the life of this config; only its own
         * state can change.
         */
        public final Sampler sampler = new Sampler();

        /**
         * Reads the field directly, so config must be non-null or this throws
         * NullPointerException.
         */
        public static String appKeyOf(Config config) {
            return config.appKey;
        }

        public Set<String> getPageWhitelist() {
            return pageWhitelist;
        }


        @Deprecated
        public int getRetryCount() {
            return retryCount;
        }

        public Sampler getSampler() {
            return sampler;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getChannel() {
            return channel;
        }
    }

}
