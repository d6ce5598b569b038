/*
 * Public statistics entry point, built around a static singleton that holds an SdkConfig and a
 * StatisReporter. Its report methods forward straight to the reporter. buildReportOptions reads a
 * few config fields into a new ReportOptions, and getHdid looks up the device id. The report host
 * and the backup host list are static volatile fields exposed by getters.
 */
package com.yy.hiidostatis.api;

import android.content.Context;

import com.yy.hiidostatis.defs.ReportOptions;
import com.yy.hiidostatis.api.sample.SampleConfig;
import com.yy.hiidostatis.inner.util.hdid.HdidUtil;

import java.util.Map;
import java.util.Set;

/**
 * 作用:SDK提供统计服务对外接口<br>
 */
public class WellatoSDK {

    /**
     * WellatoSDK返回的HDID接口
     */
    public interface HdidCallback {
        /**
         * 获取HDID
         *
         * @param hdid 当前设备的HDID
         */
        void onHdidReady(String hdid);
    }

    /**
     * PageAction上报选项
     */
    public enum PageActionReportOption {
        REPORT_ON_FUTURE_RESUME,
        DO_NOT_REPORT_ON_FUTURE_RESUME,
    }

    /**
     * Mutable settings holder whose defaults come from field initializers, such as a batch size of
     * 10, a 60-second session timeout, cache and upload enabled, and logging off.
     */
    public static class SdkConfig {
        /**
         * Final and created once in the constructor, so sampling is changed by mutating this
         * object, not by replacing it.
         */
        public final SampleConfig sampleConfig;

        @Deprecated
        public volatile String appKey;

        public int maxBatchSize = 10;

        @Deprecated
        public long uploadIntervalMs = 30000L;

        public boolean enableCache = true;

        public boolean enableUpload = true;

        @Deprecated
        public boolean enableEncrypt = true;

        @Deprecated
        public boolean debugMode = false;

        @Deprecated
        public int queueCapacity = 100;

        public int sessionTimeoutSec = 60;

        public boolean isLogOn = false;

        public String testServer;

        public boolean isAbroad = false;

        @Deprecated
        public int retryCount = 5;

        /**
         * Null until assigned; getBlockedKeys returns the set itself.
         */
        public Set<String> blockedKeys;

        public SdkConfig() {
            sampleConfig = new SampleConfig();
        }

        public Set<String> getBlockedKeys() {
            return blockedKeys;
        }

        @Deprecated
        public int getRetryCount() {
            return retryCount;
        }

        public SampleConfig getSampleConfig() {
            return sampleConfig;
        }
    }

    public volatile static String reportHost = "report.example";

    /**
     * getBackupHosts returns this array itself, so a caller that writes into it changes the
     * entries for everyone.
     */
    public volatile static String[] backupHosts = {"203.0.113.1", "203.0.113.2", "203.0.113.3", "203.0.113.4"};


    /**
     * Created eagerly when the class loads. It is public and not final, so it can be reassigned.
     */
    public static WellatoSDK instance = new WellatoSDK();

    public static String getReportHost() {
        return reportHost;
    }

    public static String[] getBackupHosts() {
        return backupHosts;
    }

    public static WellatoSDK getInstance() {
        return instance;
    }

    /**
     * Every report method and getStatisLogger go through this reporter.
     */
    public StatisReporter reporter = new StatisReporterImpl();
    public SdkConfig config = new SdkConfig();

    private AppState state = AppState.UNKNOWN;
    public static boolean initialized = false;


    /**
     * 构建最小的ReportOptions
     */
    public ReportOptions buildReportOptions() {
        // A new options object is built on each call, reading only debugMode, appKey and
        // queueCapacity from the config as they stand at that moment.
        final ReportOptions options = new ReportOptions();
        options.setDebugMode(getConfig().debugMode);
        options.setAppKey(getConfig().appKey);
        options.setQueueCapacity(getConfig().queueCapacity);
        return options;
    }

    /**
     * 获取当前设备的HDID
     *
     * @param context 宿主环境
     * @return 当前设备的HDID
     */
    @Deprecated
    public String getHdid(Context context) {
        // Runs the HdidUtil lookup on the calling thread; HdidFetchTask runs the same lookup and
        // delivers the result through a callback.
        return HdidUtil.getHdid(context);
    }

    public LogCollector getStatisLogger() {
        return reporter.getLogCollector();
    }

    public SdkConfig getConfig() {
        return config;
    }


    public void reportEvent(String eventName, int action, String label, String eventValue, long timestamp) {
        // eventName fills the reporter's action parameter and action fills its count parameter,
        // while last_index is always 1.
        reporter.reportEvent(eventName, action, label, eventValue, timestamp, 1);
    }

    public void reportWithoutParams(int action, String event, long time, String label) {
        // event goes to other1, and other2 is null because there are no extra parameters.
        reporter.reportAction(action, event, time, label, null);
    }

    public void reportWithParams(int action, String event, long time, String label, Map<String, String> otherParam) {
        // Like reportWithoutParams, but otherParam is forwarded as other2.
        reporter.reportAction(action, event, time, label, otherParam);
    }

}
