// Stand-in for the ad SDK's internal ClickConfig: how a network should take the clicks on the views it is given.
package com.drarorex.basead.mixad.click;

public final class ClickConfig {
    public final int networkFirmId;
    public final int clickType;
    public final int clickArea;

    private ClickConfig(int networkFirmId, int clickType, int clickArea) {
        this.networkFirmId = networkFirmId;
        this.clickType = clickType;
        this.clickArea = clickArea;
    }

    public static ClickConfig create(int networkFirmId, int clickType, int clickArea) {
        return new ClickConfig(networkFirmId, clickType, clickArea);
    }
}
