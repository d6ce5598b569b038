// Stand-in for the ad SDK: the description of a filled ad (network, ad source, revenue).
package com.drarorex.core.api;

import java.util.HashMap;
import java.util.Map;

public class TYAdInfo {
    private final String placementId;

    public TYAdInfo(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    /** The placeholder network serves each placement from one ad source of its own. */
    public String getAdsourceId() {
        return placementId + "_source";
    }

    public int getNetworkFirmId() {
        return 0;
    }

    public double getEcpm() {
        return 0.0;
    }

    public String getEcpmPrecision() {
        return "estimated";
    }

    public String getCurrency() {
        return "USD";
    }

    public Map<String, Object> getExtInfoMap() {
        return new HashMap<>();
    }

    @Override
    public String toString() {
        return "TYAdInfo{placementId=" + placementId + ", adsourceId=" + getAdsourceId() + "}";
    }
}
