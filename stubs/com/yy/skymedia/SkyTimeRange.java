package com.yy.skymedia;

/** Stand-in for the SkyMedia SDK's time range in seconds; an end below 0 means "to the end". */
public class SkyTimeRange {
    public double beginTime;
    public double endTime;

    public SkyTimeRange(double beginTime, double endTime) {
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public boolean contains(double time) {
        return time >= beginTime && (endTime < 0 || time < endTime);
    }
}
