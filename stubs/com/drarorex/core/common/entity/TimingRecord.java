// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the timings of one request.
package com.drarorex.core.common.entity;

public class TimingRecord {
    public long showTime;
    public long closeTime;
    public long readyTime;
    public long startTime;
    public long responseTime;
    public long loadTime;
    public long requestTime;
}
