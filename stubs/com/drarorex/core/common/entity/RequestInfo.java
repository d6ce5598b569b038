// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): one ad request.
package com.drarorex.core.common.entity;

public class RequestInfo {
    private final String requestId;
    private final String placementId;
    private final int adType;
    private final String traceSwitch;
    private long showTime;
    private long clickTime;

    public RequestInfo(String requestId, String placementId, int adType, String traceSwitch) {
        this.requestId = requestId;
        this.placementId = placementId;
        this.adType = adType;
        this.traceSwitch = traceSwitch;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getAdType() {
        return adType;
    }

    public String getTraceSwitch() {
        return traceSwitch;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public long getClickTime() {
        return clickTime;
    }

    public void setClickTime(long clickTime) {
        this.clickTime = clickTime;
    }
}
