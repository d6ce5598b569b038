// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): a placement.
package com.drarorex.core.common.entity;

public class PlacementInfo {
    public String placementId;
}
