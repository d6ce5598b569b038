package com.belviren.hiidostatis.defs;

import android.content.Context;

import com.belviren.hiidostatis.api.ReportConfig;
import com.belviren.hiidostatis.defs.obj.Property;
import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.api.WellatoSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the push-side statistics SDK's reporting API (built by WellatoSDK.buildCommonParams):
 * contents and events go, with the keys of its ReportConfig, to the one statistics core
 * (com.yy.hiidostatis WellatoSDK's reporter).
 */
public class AppListLogger {
    private ReportConfig config;
    private boolean reportOnPause;
    private String appKey;
    private int maxCacheSize;
    private long reportDelay;

    public void setReportOnPause(boolean reportOnPause) {
        this.reportOnPause = reportOnPause;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setMaxCacheSize(int maxCacheSize) {
        this.maxCacheSize = maxCacheSize;
    }

    public void init(Context context, ReportConfig config) {
        this.config = config;
    }

    public void setReportDelay(long reportDelay) {
        this.reportDelay = reportDelay;
    }

    public void reportStatisticContent(String act, StatisContent content, boolean withCommonInfo, boolean withLoginRecord) {
        send(act, new HashMap<>(content.data));
    }

    public void reportEvent(String account, String event, String manufacturer, Property property) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("manufacturer", manufacturer);
        if (property != null) {
            params.putAll(property.values);
        }
        send(event, params);
    }

    private void send(String event, Map<String, String> params) {
        if (config != null) {
            params.put("appkey", config.getAppKey());
            params.put("business_appkey", config.getBusinessAppKey());
            params.put("sdk_version", config.getVersion());
        }
        WellatoSDK.getInstance().reporter.reportAction(0, event, System.currentTimeMillis(), null, params);
    }
}
