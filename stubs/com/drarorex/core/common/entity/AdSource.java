// Stand-in for the ad SDK's internals (the SDK itself is not rebuilt): a filled ad source, its ad and
// the network adapter that loaded it.
package com.drarorex.core.common.entity;

import com.drarorex.core.api.BaseAd;
import com.drarorex.core.api.TYBaseAdAdapter;

public class AdSource {
    private final BaseAd baseAd;
    private final TYBaseAdAdapter adapter;

    public AdSource(BaseAd baseAd, TYBaseAdAdapter adapter) {
        this.baseAd = baseAd;
        this.adapter = adapter;
    }

    public BaseAd getBaseAd() {
        return baseAd;
    }

    public TYBaseAdAdapter getAdapter() {
        return adapter;
    }
}
