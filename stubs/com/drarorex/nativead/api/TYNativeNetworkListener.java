// Stand-in for the ad SDK: result of a native ad request.
package com.drarorex.nativead.api;

import com.drarorex.core.api.AdError;

public interface TYNativeNetworkListener {
    void onNativeAdLoaded();

    void onNativeAdLoadFail(AdError adError);
}
