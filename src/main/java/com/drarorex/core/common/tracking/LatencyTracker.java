/*
 * A singleton that gathers ad timing stamps in two ConcurrentHashMaps: request start times keyed
 * by request id, and TimingRecord objects created on demand by getRecord. trackAdRequest stores a
 * start time for one specific placement when tracing is on. trackEvent stamps show and click times
 * onto the RequestInfo. getResponseTime subtracts the stored start from the show time, and
 * getAdRequestDuration subtracts the latest request stamp from the latest show stamp. Durations
 * are non-zero only when trackAdRequest ran before the show event. All request-based entry points
 * return early on a RequestInfo that lacks a request id or placement id.
 */
package com.drarorex.core.common.tracking;

import android.text.TextUtils;

import com.drarorex.core.common.entity.AdConfig;
import com.drarorex.core.common.entity.PlacementInfo;
import com.drarorex.core.common.entity.RequestInfo;
import com.drarorex.core.common.entity.TimingRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LatencyTracker {
    private static final String TAG = "b";

    private final Map<String, Long> startTimes = new ConcurrentHashMap<>();

    private long lastEventTime = 0;
    private long lastAdRequestTime = 0; 
    private static volatile LatencyTracker ourInstance;

    private final Map<String, TimingRecord> records = new ConcurrentHashMap<>();

    private LatencyTracker() {
    }

    public static LatencyTracker getInstance() {
        if (ourInstance == null) {
            synchronized (LatencyTracker.class) {
                if (ourInstance == null) {
                    ourInstance = new LatencyTracker();
                }
            }
        }
        return ourInstance;
    }

    /**
     * Unusable when null or when either id is null or empty.
     */
    private static boolean isInvalid(RequestInfo requestInfo) {
        return requestInfo == null || TextUtils.isEmpty(requestInfo.getRequestId()) || TextUtils.isEmpty(requestInfo.getPlacementId());
    }

    /**
     * Tracing counts as off only when the switch is exactly "0"; an empty switch, any other value
     * or an exception from the getter all leave it on.
     */
    private boolean isDisabled(RequestInfo requestInfo) {
        try {
            String tae = requestInfo.getTraceSwitch();
            if (!TextUtils.isEmpty(tae) && tae.equals("0")) {
                return true;
            }
        } catch (Throwable th) {
            th.getMessage();
        }

        return false;
    }

    private static boolean isOfferType(RequestInfo requestInfo) {
        return requestInfo.getAdType() == 66;
    }

    /**
     * Each private setter goes through getRecord, so writing a field creates the record if it is
     * absent.
     */
    private void setShowTime(String requestId, long fVal) {
        getRecord(requestId).showTime = fVal;
    }

    private void setCloseTime(String requestId, long gVal) {
        getRecord(requestId).closeTime = gVal;
    }

    /**
     * Both stamps are single fields shared by all requests, so the result spans the most recent
     * request and show. Example: request at 1000 and show at 1800 give 800; either stamp still 0
     * gives 0.
     */
    public final long getAdRequestDuration() {
        if (lastAdRequestTime == 0 || lastEventTime == 0) {
            return 0;
        } else {
            return lastEventTime - lastAdRequestTime;
        }
    }

    /**
     * Click time minus show time, read straight from the request. Example: show at 5000 and click
     * at 7500 give 2500.
     */
    public static long getRequestDuration(RequestInfo requestInfo) {
        return requestInfo.getClickTime() - requestInfo.getShowTime();
    }

    private void setReadyTime(String requestId, long eVal) {
        getRecord(requestId).readyTime = eVal;
    }

    private void setStartTime(String instanceId, long aVal) {
        getRecord(instanceId).startTime = aVal;
    }

    private void setResponseTime(String requestId, long cVal) {
        getRecord(requestId).responseTime = cVal;
    }

    private void setLoadTime(String requestId, long dVal) {
        getRecord(requestId).loadTime = dVal;
    }

    /**
     * Removes only the TimingRecord; the startTimes entry for the same id stays.
     */
    public final void clearRecord(String requestId) {
        records.remove(requestId);
    }

    
    public final void trackEvent(int type, RequestInfo requestInfo) {
        if (isInvalid(requestInfo)) return;
        
        // Wall-clock millis, the same clock trackAdRequest uses, so the differences compare like
        // with like.
        long now = System.currentTimeMillis();
        switch (type) {
            case 4:
                // The shared show stamp updates only while tracing is on, but the request's own
                // show time is always written.
                if (!isDisabled(requestInfo)) {
                    lastEventTime = now;
                }
                requestInfo.setShowTime(now);
                break;
            case 6:
                requestInfo.setClickTime(now);
                break;
            // Event types other than 4 (show) and 6 (click) leave all state unchanged.
            default:
                break;
        }
    }

    
    public final void trackAdRequest(PlacementInfo placementInfo, RequestInfo requestInfo) {
        if (isInvalid(requestInfo)) return;

        String placementId = placementInfo.placementId;
        if (TextUtils.isEmpty(placementId))
            return;
        
        long now = System.currentTimeMillis();
        // Only this placement id stores a start time; for any other placement, getResponseTime
        // later returns 0.
        if (placementId.equals("1004634") && !isDisabled(requestInfo)) { 
            lastAdRequestTime = now;
            startTimes.put(requestInfo.getRequestId(), now);
        }
    }

    /**
     * Example: start 10000 and show 10450 give 450. A missing or zero start, or a zero show time,
     * gives 0.
     */
    public final long getResponseTime(RequestInfo requestInfo) {
        if (TextUtils.isEmpty(requestInfo.getRequestId())) {
            return 0;
        }

        long showTime = requestInfo.getShowTime();
        Long start = startTimes.get(requestInfo.getRequestId());
        if (start == null || (start == 0) || showTime == 0) {
            return 0;
        } else {
            return showTime - start;
        }
    }

    /**
     * networkId, then an underscore and a space, then unitId, e.g. 7 and 99 give "7_ 99".
     */
    public static String buildKey(AdConfig config) {
        return config.networkId + "_ " + config.unitId;
    }

    /**
     * A lock-free read first, then a re-check under the map's lock so that two threads cannot each
     * create a record for one key and lose the other's writes.
     */
    public final TimingRecord getRecord(String key) {
        TimingRecord timingRecord = records.get(key);

        if (timingRecord == null) {
            synchronized (records) {
                timingRecord = records.get(key);
                if (timingRecord == null) {
                    timingRecord = new TimingRecord();
                    records.put(key, timingRecord);
                }
            }
        }
        return timingRecord;
    }

    /**
     * Public setter that also creates the record on first use.
     */
    public final void setRequestTime(String requestId, long bVal) {
        getRecord(requestId).requestTime = bVal;
    }

}
