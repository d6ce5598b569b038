// Stand-in for the ad SDK: rewarded video events.
package com.drarorex.rewardvideo.api;

import android.content.Context;
import com.drarorex.core.api.AdError;
import com.drarorex.core.api.TYAdInfo;
import com.drarorex.core.api.TYNetworkConfirmInfo;

public interface TYRewardVideoExListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailed(AdError adError);

    void onRewardedVideoAdPlayStart(TYAdInfo adInfo);

    void onRewardedVideoAdPlayEnd(TYAdInfo adInfo);

    void onRewardedVideoAdPlayFailed(AdError adError, TYAdInfo adInfo);

    void onRewardedVideoAdClosed(TYAdInfo adInfo);

    void onRewardedVideoAdPlayClicked(TYAdInfo adInfo);

    void onReward(TYAdInfo adInfo);

    void onAgainReward(TYAdInfo adInfo);

    void onRewardedVideoAdAgainPlayStart(TYAdInfo adInfo);

    void onRewardedVideoAdAgainPlayEnd(TYAdInfo adInfo);

    void onRewardedVideoAdAgainPlayFailed(AdError adError, TYAdInfo adInfo);

    void onRewardedVideoAdAgainPlayClicked(TYAdInfo adInfo);

    void onDeeplinkCallback(TYAdInfo adInfo, boolean isSuccess);

    void onDownloadConfirm(Context context, TYAdInfo adInfo, TYNetworkConfirmInfo info);
}
