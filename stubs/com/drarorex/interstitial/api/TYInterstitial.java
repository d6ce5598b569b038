// Stand-in for the ad SDK: an interstitial for one placement. load() fills it; show() covers the
// activity with a placeholder that reports show, click (tap) and close ("Close" button).
package com.drarorex.interstitial.api;

import android.app.Activity;
import android.content.Context;
import com.drarorex.core.api.TYAdInfo;
import com.drarorex.core.api.TYPlaceholder;

public class TYInterstitial {
    private final String placementId;
    private TYInterstitialExListener listener;
    private TYAdInfo loaded;

    public TYInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(TYInterstitialExListener listener) {
        this.listener = listener;
    }

    public void load() {
        TYPlaceholder.post(() -> {
            loaded = TYPlaceholder.fill(placementId);
            if (listener == null) return;
            if (loaded == null) {
                listener.onInterstitialAdLoadFail(TYPlaceholder.noFill(placementId));
            } else {
                listener.onInterstitialAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return loaded != null;
    }

    public void show(Activity activity) {
        final TYAdInfo info = loaded;
        if (info == null) return;
        loaded = null;
        TYPlaceholder.showFullScreen(activity, "Interstitial ad",
                () -> {
                    if (listener != null) listener.onInterstitialAdClicked(info);
                },
                () -> {
                    if (listener != null) listener.onInterstitialAdClose(info);
                });
        TYPlaceholder.post(() -> {
            if (listener != null) listener.onInterstitialAdShow(info);
        });
    }
}
