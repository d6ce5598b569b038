// Stand-in for the ad SDK: events of a shown native ad.
package com.drarorex.nativead.api;

import com.drarorex.core.api.TYAdInfo;

public interface TYNativeEventExListener {
    void onAdImpressed(TYNativeAdView view, TYAdInfo adInfo);

    void onAdClicked(TYNativeAdView view, TYAdInfo adInfo);

    void onAdVideoStart(TYNativeAdView view);

    void onAdVideoEnd(TYNativeAdView view);

    void onAdVideoProgress(TYNativeAdView view, int progress);

    void onDeeplinkCallback(TYNativeAdView view, TYAdInfo adInfo, boolean success);
}
