// Stand-in for the ad SDK's internal AdEventInfo: what an ad view reports with a show or click.
package com.drarorex.basead.event;

public class AdEventInfo {
    public int clickType;
    public int clickArea;

    public AdEventInfo setClickInfo(int clickType, int clickArea) {
        this.clickType = clickType;
        this.clickArea = clickArea;
        return this;
    }
}
