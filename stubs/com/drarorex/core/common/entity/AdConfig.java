// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the config of one ad source.
package com.drarorex.core.common.entity;

public class AdConfig {
    public AdapterSetting adapterSetting;
    public int adFormat;
    public String networkId;
    public String unitId;
    public int networkFirmId;
    public AdSetting setting = new AdSetting();
    public String requestId;
    public String placementId;
}
