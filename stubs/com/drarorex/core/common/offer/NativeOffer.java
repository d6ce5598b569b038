// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): an offer of a native ad, with
// its settings.
package com.drarorex.core.common.offer;

import com.drarorex.core.common.entity.DataInfo;

public class NativeOffer extends DataInfo {
    public OfferSettings offerSettings;

    public OfferSettings getOfferSettings() {
        return offerSettings;
    }
}
