// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the data sent with an ad
// video's tracking event.
package com.drarorex.basead.entity;

public class PlayEventData {
    public PlayConfig playConfig;
    public PlayStatsRecord playStats = new PlayStatsRecord();
}
