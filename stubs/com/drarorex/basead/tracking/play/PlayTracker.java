// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): its video play tracking of one
// offer in a request. The ad network it reports to is not here: the report is written to the log.
package com.drarorex.basead.tracking.play;

import android.util.Log;

import com.drarorex.core.common.entity.DataInfo;

public class PlayTracker {
    private final String requestId;
    private final DataInfo offer;
    private final String placementId;

    public PlayTracker(String requestId, DataInfo offer, String placementId) {
        this.requestId = requestId;
        this.offer = offer;
        this.placementId = placementId;
    }

    public void report() {
        Log.i("PlayTracker", "play of offer " + (offer != null ? offer.getOfferId() : null)
                + " request " + requestId + " placement " + placementId);
    }
}
