// Stand-in for the ad SDK: splash (app-open) ad events.
package com.drarorex.splashad.api;

import android.content.Context;
import com.drarorex.core.api.AdError;
import com.drarorex.core.api.TYAdInfo;
import com.drarorex.core.api.TYNetworkConfirmInfo;

public interface TYSplashExListener {
    void onAdLoaded(boolean isTimeout);

    void onAdLoadTimeout();

    void onNoAdError(AdError adError);

    void onAdShow(TYAdInfo adInfo);

    void onAdClick(TYAdInfo adInfo);

    void onAdDismiss(TYAdInfo adInfo, TYSplashAdExtraInfo extraInfo);

    void onDeeplinkCallback(TYAdInfo adInfo, boolean isSuccess);

    void onDownloadConfirm(Context context, TYAdInfo adInfo, TYNetworkConfirmInfo info);
}
