/*
 * Extends the bidding listener with a callback that receives a bidding result together with the
 * ad.
 */
package com.drarorex.core.api;

public interface TYBiddingListenerExt extends TYBiddingListener {
    public void onC2SBiddingResultWithData(TYBiddingResult result, BaseAd baseAd);
}
