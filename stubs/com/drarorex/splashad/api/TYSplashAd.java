// Stand-in for the ad SDK: a splash (app-open) ad for one placement. show() puts a placeholder into
// the given container; it dismisses itself after TYPlaceholder.PLAY_MS or on "Skip".
package com.drarorex.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import com.drarorex.core.api.TYAdInfo;
import com.drarorex.core.api.TYPlaceholder;

public class TYSplashAd {
    private final String placementId;
    private final TYSplashExListener listener;
    private TYAdInfo loaded;

    /** requestInfo: the network's fallback request (none for the placeholder network). */
    public TYSplashAd(Context context, String placementId, Object requestInfo, TYSplashExListener listener, int timeoutMs) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        TYPlaceholder.post(() -> {
            loaded = TYPlaceholder.fill(placementId);
            if (listener == null) return;
            if (loaded == null) {
                listener.onNoAdError(TYPlaceholder.noFill(placementId));
            } else {
                listener.onAdLoaded(false);
            }
        });
    }

    public boolean isAdReady() {
        return loaded != null;
    }

    public void show(Activity activity, ViewGroup container) {
        final TYAdInfo info = loaded;
        if (info == null || container == null) return;
        loaded = null;
        final FrameLayout ad = new FrameLayout(activity);
        ad.addView(TYPlaceholder.creative(activity, "App-open ad", ViewGroup.LayoutParams.MATCH_PARENT));
        ad.getChildAt(0).setOnClickListener(v -> {
            if (listener != null) listener.onAdClick(info);
        });
        final Runnable dismiss = () -> {
            if (ad.getParent() == null) return;
            container.removeView(ad);
            if (listener != null) listener.onAdDismiss(info, new TYSplashAdExtraInfo());
        };
        Button skip = new Button(activity);
        skip.setText("Skip");
        skip.setOnClickListener(v -> dismiss.run());
        ad.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TYPlaceholder.post(() -> {
            if (listener != null) listener.onAdShow(info);
        });
        TYPlaceholder.postDelayed(dismiss, TYPlaceholder.PLAY_MS);
    }
}
