// Stand-in for the ad SDK: the app's own rendering of a mixed native ad.
package com.drarorex.core.api;

import android.view.View;

public interface TYNativeAdCustomRender {
    View getMediationViewFromNativeAd(TYNativeAdInfo nativeAdInfo, TYAdInfo adInfo);
}
