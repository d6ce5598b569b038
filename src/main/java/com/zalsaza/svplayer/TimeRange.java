package com.zalsaza.svplayer;

/** A stretch of a composed time line, in microseconds. */
public class TimeRange {
    public long mStartDts;
    public long mEndDts;
}
