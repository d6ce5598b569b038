// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): the settings of an offer, here
// its progress tracking: the marks (seconds into the video) to report, each with its tracking URL.
package com.drarorex.core.common.offer;

import java.util.Map;

public class OfferSettings {
    public Map<Integer, String> progressTrackMap;

    public Map<Integer, String> getProgressTrackMap() {
        return progressTrackMap;
    }
}
