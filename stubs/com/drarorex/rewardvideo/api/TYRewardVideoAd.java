// Stand-in for the ad SDK: a rewarded video for one placement. show() covers the activity with a
// placeholder "video" that plays for TYPlaceholder.PLAY_MS, then ends and grants the reward; the
// "Close" button closes it (before the end: no reward).
package com.drarorex.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import com.drarorex.core.api.TYAdInfo;
import com.drarorex.core.api.TYPlaceholder;
import java.util.Map;

public class TYRewardVideoAd {
    private final String placementId;
    private TYRewardVideoExListener listener;
    private TYAdInfo loaded;

    public TYRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setLocalExtra(Map<String, Object> extra) {
    }

    public void setAdListener(TYRewardVideoExListener listener) {
        this.listener = listener;
    }

    public void load() {
        TYPlaceholder.post(() -> {
            loaded = TYPlaceholder.fill(placementId);
            if (listener == null) return;
            if (loaded == null) {
                listener.onRewardedVideoAdFailed(TYPlaceholder.noFill(placementId));
            } else {
                listener.onRewardedVideoAdLoaded();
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
        final boolean[] closed = {false};
        TYPlaceholder.showFullScreen(activity, "Rewarded video ad",
                () -> {
                    if (listener != null) listener.onRewardedVideoAdPlayClicked(info);
                },
                () -> {
                    closed[0] = true;
                    if (listener != null) listener.onRewardedVideoAdClosed(info);
                });
        TYPlaceholder.post(() -> {
            if (listener != null) listener.onRewardedVideoAdPlayStart(info);
        });
        TYPlaceholder.postDelayed(() -> {
            if (!closed[0] && listener != null) {
                listener.onRewardedVideoAdPlayEnd(info);
                listener.onReward(info);
            }
        }, TYPlaceholder.PLAY_MS);
    }
}
