// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the statistics of one span of
// an ad video's playing.
package com.drarorex.basead.entity;

public class PlayStatsRecord {
    public int playType;
    public int playMode;
    public int startFromBeginning;
    public int startType;
    public int playFinished;
    public int endReason;
    public long videoLengthSec;
    public long startPositionSec;
    public long endPositionSec;
    public long startTime;
    public long endTime;
    public long endPositionMs;
    public Integer progressMark;
}
