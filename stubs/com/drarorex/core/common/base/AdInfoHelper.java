// Stand-in for the ad SDK's internal AdInfoHelper: the app-facing description of a filled ad. The
// placeholder network's ads and adapters carry no placement of their own, so the info names none.
package com.drarorex.core.common.base;

import com.drarorex.core.api.BaseAd;
import com.drarorex.core.api.TYAdInfo;
import com.drarorex.core.api.TYBaseAdAdapter;

public final class AdInfoHelper {
    private AdInfoHelper() {
    }

    public static TYAdInfo getAdInfo(BaseAd baseAd, TYBaseAdAdapter adapter) {
        return new TYAdInfo(null);
    }
}
