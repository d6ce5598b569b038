// Stand-in for the ad SDK's internal TrackingChecker: whether the SDK tracks the events of an offer.
package com.drarorex.basead.common;

import com.drarorex.core.common.entity.DataInfo;

public final class TrackingChecker {
    private TrackingChecker() {
    }

    public static boolean isEnabled(DataInfo dataInfo) {
        return dataInfo != null && dataInfo.trackingEnabled;
    }
}
