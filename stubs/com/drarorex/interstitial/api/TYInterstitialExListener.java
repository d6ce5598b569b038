// Stand-in for the ad SDK: interstitial events.
package com.drarorex.interstitial.api;

import android.content.Context;
import com.drarorex.core.api.AdError;
import com.drarorex.core.api.TYAdInfo;
import com.drarorex.core.api.TYNetworkConfirmInfo;

public interface TYInterstitialExListener {
    void onInterstitialAdLoaded();

    void onInterstitialAdLoadFail(AdError adError);

    void onInterstitialAdShow(TYAdInfo adInfo);

    void onInterstitialAdClicked(TYAdInfo adInfo);

    void onInterstitialAdClose(TYAdInfo adInfo);

    void onInterstitialAdVideoStart(TYAdInfo adInfo);

    void onInterstitialAdVideoEnd(TYAdInfo adInfo);

    void onInterstitialAdVideoError(AdError adError);

    void onDeeplinkCallback(TYAdInfo adInfo, boolean isSuccess);

    void onDownloadConfirm(Context context, TYAdInfo adInfo, TYNetworkConfirmInfo info);
}
