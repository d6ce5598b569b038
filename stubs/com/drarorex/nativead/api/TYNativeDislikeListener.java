// Stand-in for the ad SDK: the close button of a native ad was tapped.
package com.drarorex.nativead.api;

import com.drarorex.core.api.TYAdInfo;

public interface TYNativeDislikeListener {
    void onAdCloseButtonClick(TYNativeAdView view, TYAdInfo adInfo);
}
