// Stand-in for the AppLovin MAX SDK (not served here): a rewarded ad per ad unit, filled with a
// plain placeholder that plays for TYPlaceholder.PLAY_MS, then rewards; "Close" hides it.
package com.applovin.mediation.ads;

import android.app.Activity;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;
import com.drarorex.core.api.TYPlaceholder;
import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();
    private final String adUnitId;
    private final Activity activity;
    private MaxRewardedAdListener listener;
    private boolean ready;

    private MaxRewardedAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        MaxRewardedAd ad = INSTANCES.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId, activity);
            INSTANCES.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setExtraParameter(String key, String value) {
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        TYPlaceholder.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, error(204, "No fill"));
                return;
            }
            ready = true;
            if (listener != null) listener.onAdLoaded(ad());
        });
    }

    public void showAd() {
        final MaxAd ad = ad();
        if (!ready) {
            if (listener != null) listener.onAdDisplayFailed(ad, error(-24, "Ad not ready"));
            return;
        }
        ready = false;
        final boolean[] hidden = {false};
        TYPlaceholder.showFullScreen(activity, "Rewarded ad",
                () -> {
                    if (listener != null) listener.onAdClicked(ad);
                },
                () -> {
                    hidden[0] = true;
                    if (listener != null) listener.onAdHidden(ad);
                });
        if (listener != null) {
            listener.onAdDisplayed(ad);
            listener.onRewardedVideoStarted(ad);
        }
        TYPlaceholder.postDelayed(() -> {
            if (!hidden[0] && listener != null) {
                listener.onRewardedVideoCompleted(ad);
                listener.onUserRewarded(ad, new MaxReward() {
                    public String getLabel() {
                        return "";
                    }

                    public int getAmount() {
                        return 1;
                    }
                });
            }
        }, TYPlaceholder.PLAY_MS);
    }

    private MaxAd ad() {
        return () -> adUnitId;
    }

    private static MaxError error(int code, String message) {
        return new MaxError() {
            public int getCode() {
                return code;
            }

            public String getMessage() {
                return message;
            }
        };
    }
}
