// Stand-in for the ad SDK: one filled native ad (self-rendered). prepare() wires the given views'
// clicks and the close view, and reports the impression.
package com.drarorex.nativead.api;

import android.content.Context;
import android.view.View;
import com.drarorex.core.api.TYAdInfo;
import com.drarorex.core.api.TYPlaceholder;

public class NativeAd {
    private final TYAdInfo adInfo;
    private final TYNativeMaterial material;
    private TYNativeEventExListener eventListener;
    private TYNativeDislikeListener dislikeListener;
    private boolean destroyed;

    NativeAd(Context context, TYAdInfo adInfo) {
        this.adInfo = adInfo;
        this.material = new TYNativeMaterial(context, adInfo);
    }

    public TYAdInfo getAdInfo() {
        return adInfo;
    }

    public boolean isNativeExpress() {
        return false;
    }

    public TYNativeMaterial getAdMaterial() {
        return material;
    }

    public void setNativeEventListener(TYNativeEventExListener listener) {
        eventListener = listener;
    }

    public void setDislikeCallbackListener(TYNativeDislikeListener listener) {
        dislikeListener = listener;
    }

    /** Puts the self-render view into the ad view unless it already sits in a parent. */
    public void renderAdContainer(TYNativeAdView view, View renderView) {
        if (view != null && renderView != null && renderView.getParent() == null) {
            view.addView(renderView);
        }
    }

    public void prepare(TYNativeAdView view, TYNativePrepareInfo info) {
        if (view == null || destroyed) {
            return;
        }
        for (View v : info.getClickViews()) {
            if (v != null) {
                v.setOnClickListener(c -> {
                    if (eventListener != null) eventListener.onAdClicked(view, adInfo);
                });
            }
        }
        View close = info.getCloseView();
        if (close != null) {
            close.setOnClickListener(c -> {
                if (dislikeListener != null) dislikeListener.onAdCloseButtonClick(view, adInfo);
            });
        }
        TYPlaceholder.post(() -> {
            if (!destroyed && eventListener != null) eventListener.onAdImpressed(view, adInfo);
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destory() {
        destroyed = true;
        eventListener = null;
        dislikeListener = null;
    }
}
