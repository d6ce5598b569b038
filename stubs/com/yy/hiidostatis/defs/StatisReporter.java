package com.yy.hiidostatis.defs;

import android.content.Context;

import com.yy.hiidostatis.api.StatisConfig;
import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.hiidostatis.defs.obj.ShareType;

import java.util.Date;
import java.util.Map;

import config.ReportConfig;
import config.ReportPolicy;
import report.ReportHelper;
import state.StateNotifier;

/**
 * Stand-in for the statistics SDK's reporter API of its defs package, as NoopStatisReporter
 * implements it (the app calls none of its members).
 */
public interface StatisReporter {
    void reportShare(String shareType, int refType, String refId, ShareType requestType, String skey1, String skey2, String skey3);
    void reportContent(String eventId, StatisContent content, boolean withCommonInfo, boolean withLoginRecord);
    void reportStatisContent(String eventId, StatisContent content, boolean withCommonInfo, boolean withLoginRecord);
    void reportWithContext(Context ct, String eventId, StatisContent content);
    void reportWithContextFlag(Context ct, String eventId, StatisContent content, boolean isAutoContext);
    void reportFlagged(String eventId, StatisContent content, boolean withCommonInfo, boolean withLoginRecord, boolean isAutoContext);
    void reportLocation(long userId, double longtitude, double latitude, double altitude, ReportHelper.Callback callback);
    void reportPayment(long userId, String orderId, String paymethod, String quantity, String currency, ReportHelper.Callback callback);
    void reportTiming(long userId, String event, String label, long duration, String subLabel);
    void reportDuration(long userId, String event, long duration);
    void reportAccount(long userId, String eventId, String label, String subLabel);
    void reportProperty(long userId, String eventId, String label, Property property);
    void reportValueProperty(long userId, String eventId, double sum, String label, Property property);
    void reportEvent(long userId, String event);
    void reportCustomContent(long userId, String event, String customContent);
    void reportActivityStart(long userId, String activity);
    void reportActivityEnd(long userId);
    void reportException(long userId, Throwable throwable);
    void reportThrowable(long userId, Throwable throwable);
    void reportEventMap(long uid, Map<String, String> params);
    void reportMapEvent(String event, String key2, String key3, Map<String, String> params);
    void reportInstall(String event, String skey1, int status, String skey2, String skey3);
    void reportLaunch(long millis, String event);
    void reportPage(long userId, String page);
    void reportPageContent(long userId, String page, StatisContent content);
    void reportDeviceInfo(long userId, String imeiKey, String idfaKey, String imsiKey, String mac, String androidId);
    boolean sendContent(long uid, StatisContent content);
    void reportSession(String previousSid, String subPreviousSid, String sid, Date previousEndTime, Date currentStartTime, String eventId, int type, String detail);
    void flush();
    void setStateListener(int type, StateNotifier.Listener callback);
    StatisConfig getConfigInfo();
    String getChannel();
    Long getSessionId();
    void init(Context context, StatisConfig config);
    void setDebugMode(boolean isDebug);
    void release();
    void setLogLevel(int level);
    void setChannel(String channel);
    void setPolicy(ReportPolicy policy);
    void setConfig(ReportConfig config);
    void reportSessionStart(long uid);
    void setAppKey(String appKey);
    void setUserId(long userId);
    void setAccount(String account);
}
