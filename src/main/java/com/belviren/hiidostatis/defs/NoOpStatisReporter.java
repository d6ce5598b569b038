/*
 * Satisfies the StatisReporter interface while doing no work: every void method has an empty body,
 * so reports, session and lifecycle calls, setters and configuration changes are discarded and no
 * state is kept. Callers may invoke any method in any order, including before init, with no
 * effect. The only results are false from reportContent and null from the two getters, so callers
 * must be ready for those values.
 */
package com.belviren.hiidostatis.defs;

import android.content.Context;

import app.report.StatisSubmitter;
import com.belviren.hiidostatis.api.ReportConfig;
import com.belviren.hiidostatis.api.StatisContent;
import com.belviren.hiidostatis.defs.obj.Property;
import com.belviren.hiidostatis.defs.obj.ShareType;
import callback.ReportResult.ResultCallback;
import event.ConfigChangeEvent;
import event.ExtraEvent;

import java.util.Date;
import java.util.Map;

/**
 * Reporter that ignores every call; getters return null.
 */
public class NoOpStatisReporter implements StatisReporter {
    @Override
    public void reportExtras(long uid, Map<String, String> extras) {
    }

    @Override
    public boolean reportContent(long uid, StatisContent mapping) {
        // Returning false tells a caller that checks the result that the content was not reported,
        // rather than signalling success.
        return false;
    }

    @Override
    public void onSessionEnd(long duration) {
    }

    @Override
    public void reportActivity(String s1, String s2, String s3, Date logDate, Date startedTime, String s6, int duration, String extraInfo) {
    }

    /**
     * The callback is never invoked, so a caller waiting on it for an upload result gets no
     * answer.
     */
    @Override
    public void onUploadResult(int i1, StatisSubmitter.ResultCallback callback) {
    }

    @Override
    public void reportWithId(long uid, String act, StatisContent mapping) {
    }

    @Override
    public void reportProperty(long sequence, String appkey, String judgeKey, Property extra) {
    }

    @Override
    public void onConfigChanged(ConfigChangeEvent evt) {
    }

    @Override
    public void sendEvent(Context context, String eventId, StatisContent event, boolean isImediately) {
    }

    @Override
    public void sendStatis(String eventId, StatisContent event, boolean isImmediately, boolean isBoot) {
    }

    /**
     * Like the other methods that take a callback, this one drops it without calling it.
     */
    @Override
    public void reportSession(long log_time, String appkey, String func, String start, String extra, ResultCallback callback) {
    }

    @Override
    public void reportShare(String appkey, int shared, String shareChannl, ShareType type1, String extra, String uid, String reason) {
    }

    @Override
    public void reportEntry(String appa, StatisContent extras, boolean qqCountReport, boolean initiativeReport, boolean weather) {
    }

    @Override
    public void reportPage(String pageName, StatisContent extras, boolean qqCountReport, boolean initiativeReport) {
    }

    @Override
    public void reportAction(Context context, String xstatActionString, StatisContent event) {
    }

    /**
     * The coordinates and accuracy are discarded, and the callback is not called.
     */
    @Override
    public void reportLocation(long appKey, double longitude, double latitude, double accuracy, ResultCallback callback) {
    }

    @Override
    public void reportPropertyValue(long sequence, String key, double value, String extraInfo, Property extra) {
    }

    @Override
    public void onSettingsChanged(ExtraEvent extraEvent) {
    }

    @Override
    public void reportDuration(long uid, String loc, long duration) {
    }

    @Override
    public void reportKey(long appKey, String extraInfo) {
    }

    /**
     * Setters store nothing, so setAppKey, setChannel and setUserId do not change what getConfig
     * or getChannel return.
     */
    @Override
    public void setAppKey(String appKey) {
    }

    @Override
    public ReportConfig getConfig() {
        // This returns null rather than a default config, so callers must check before
        // dereferencing.
        return null;
    }

    @Override
    public String getChannel() {
        return null;
    }

    @Override
    public void reportFlag(long uid, String data) {
    }

    @Override
    public void reportException(long appKey, Throwable throwable) {
    }

    @Override
    public void setUserId(String uid) {
    }

    /**
     * Nothing is buffered, so flush and clearCache have nothing to act on.
     */
    @Override
    public void flush() {
    }

    @Override
    public void reportTimeline(long uid, String judgeKey, String pack, String first, String extras, String idolStr) {
    }

    @Override
    public void setMode(int mode) {
    }

    @Override
    public void reportPageView(long sequence, String extraInfo) {
    }

    @Override
    public void reportMap(String action, String event, String errno, Map<String, String> mData) {
    }

    @Override
    public void onPause(long timestamp) {
    }

    @Override
    public void clearCache() {
    }

    @Override
    public void onResume(long startSession) {
    }

    @Override
    public void reportCrash(String act, String even, int errno, String reason, String msg) {
    }

    @Override
    public void reportLaunch(long uid, String appa, String appc, long duration, String reason) {
    }

    @Override
    public void reportLabel(long uid, String even) {
    }

    @Override
    public void reportCustomContent(long customId, String action, String even) {
    }

    @Override
    public void reportAppEvent(long appKey, String name, String action, String even) {
    }

    @Override
    public void setChannel(String channelId) {
    }

    @Override
    public void reportThrowable(long appKey, Throwable throwable) {
    }

    /**
     * The context and config are ignored, so calling init or skipping it leaves this reporter's
     * behaviour the same.
     */
    @Override
    public void init(Context context, ReportConfig config) {
    }

    @Override
    public void setDebug(boolean isDebuggable) {
    }
}
