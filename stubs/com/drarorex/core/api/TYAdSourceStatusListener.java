// Stand-in for the ad SDK: per-ad-source progress of a request.
package com.drarorex.core.api;

public interface TYAdSourceStatusListener {
    void onAdSourceAttempt(TYAdInfo adInfo);

    void onAdSourceLoadFilled(TYAdInfo adInfo);

    void onAdSourceLoadFail(TYAdInfo adInfo, AdError error);

    void onAdSourceBiddingAttempt(TYAdInfo adInfo);

    void onAdSourceBiddingFilled(TYAdInfo adInfo);

    void onAdSourceBiddingFail(TYAdInfo adInfo, AdError error);
}
