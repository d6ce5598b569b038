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

public class NoopStatisReporter implements StatisReporter {


    @Override
    public void reportShare(String shareType, int refType, String refId, ShareType requestType, String skey1, String skey2, String skey3) {

    }

    @Override
    public void reportContent(String eventId, StatisContent content, boolean withCommonInfo, boolean withLoginRecord) {

    }

    @Override
    public void reportStatisContent(String eventId, StatisContent content, boolean withCommonInfo, boolean withLoginRecord) {

    }

    @Override
    public void reportWithContext(Context ct, String eventId, StatisContent content) {

    }

    @Override
    public void reportWithContextFlag(Context ct, String eventId, StatisContent content, boolean isAutoContext) {

    }

    @Override
    public void reportFlagged(String eventId, StatisContent content, boolean withCommonInfo, boolean withLoginRecord, boolean isAutoContext) {

    }

    @Override
    public void reportLocation(long userId, double longtitude, double latitude, double altitude, ReportHelper.Callback callback) {

    }

    @Override
    public void reportPayment(long userId, String orderId, String paymethod, String quantity, String currency, ReportHelper.Callback callback) {

    }

    @Override
    public void reportTiming(long userId, String event, String label, long duration, String subLabel) {

    }

    @Override
    public void reportDuration(long userId, String event, long duration) {

    }

    @Override
    public void reportAccount(long userId, String eventId, String label, String subLabel) {

    }

    @Override
    public void reportProperty(long userId, String eventId, String label, Property property) {

    }

    @Override
    public void reportValueProperty(long userId, String eventId, double sum, String label, Property property) {

    }

    @Override
    public void reportEvent(long userId, String event) {

    }

    @Override
    public void reportCustomContent(long userId, String event, String customContent) {

    }

    @Override
    public void reportActivityStart(long userId, String activity) {

    }

    @Override
    public void reportActivityEnd(long userId) {

    }

    @Override
    public void reportException(long userId, Throwable throwable) {

    }

    @Override
    public void reportThrowable(long userId, Throwable throwable) {

    }

    @Override
    public void reportEventMap(long uid, Map<String, String> params) {

    }

    @Override
    public void reportMapEvent(String event, String key2, String key3, Map<String, String> params) {

    }

    @Override
    public void reportInstall(String event, String skey1, int status, String skey2, String skey3) {

    }

    @Override
    public void reportLaunch(long millis, String event) {

    }

    @Override
    public void reportPage(long userId, String page) {

    }

    @Override
    public void reportPageContent(long userId, String page, StatisContent content) {

    }

    @Override
    public void reportDeviceInfo(long userId, String imeiKey, String idfaKey, String imsiKey, String mac, String androidId) {

    }

    @Override
    public boolean sendContent(long uid, StatisContent content) {
        return false;
    }

    @Override
    public void reportSession(String previousSid, String subPreviousSid, String sid, Date previousEndTime, Date currentStartTime, String eventId, int type, String detail) {

    }

    @Override
    public void flush() {

    }

    @Override
    public void setStateListener(int type, StateNotifier.Listener callback) {

    }

    @Override
    public StatisConfig getConfigInfo() {
        return null;
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public Long getSessionId() {
        return null;
    }

    @Override
    public void init(Context context, StatisConfig config) {

    }

    @Override
    public void setDebugMode(boolean isDebug) {

    }

    @Override
    public void release() {

    }

    @Override
    public void setLogLevel(int level) {

    }

    @Override
    public void setChannel(String channel) {

    }

    @Override
    public void setPolicy(ReportPolicy policy) {

    }

    @Override
    public void setConfig(ReportConfig config) {

    }

    @Override
    public void reportSessionStart(long uid) {

    }

    @Override
    public void setAppKey(String appKey) {

    }

    @Override
    public void setUserId(long userId) {

    }

    @Override
    public void setAccount(String account) {

    }
}
