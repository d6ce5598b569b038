// Stand-in for the ad SDK: a native ad request for one placement.
package com.drarorex.nativead.api;

import android.content.Context;
import com.drarorex.core.api.TYAdInfo;
import com.drarorex.core.api.TYAdSourceStatusListener;
import com.drarorex.core.api.TYPlaceholder;
import java.util.Map;

public class TYNative {
    private final Context context;
    private final String placementId;
    private final TYNativeNetworkListener listener;
    private TYAdSourceStatusListener statusListener;
    private NativeAd loaded;

    public TYNative(Context context, String placementId, TYNativeNetworkListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setAdSourceStatusListener(TYAdSourceStatusListener l) {
        statusListener = l;
    }

    public void setLocalExtra(Map<String, Object> extra) {
    }

    public void makeAdRequest() {
        TYPlaceholder.postDelayed(() -> {
            TYAdInfo info = TYPlaceholder.fill(placementId);
            if (info == null) {
                if (listener != null) listener.onNativeAdLoadFail(TYPlaceholder.noFill(placementId));
                return;
            }
            if (statusListener != null) {
                statusListener.onAdSourceAttempt(info);
                statusListener.onAdSourceLoadFilled(info);
            }
            loaded = new NativeAd(context, info);
            if (listener != null) listener.onNativeAdLoaded();
        }, TYPlaceholder.LOAD_MS);
    }

    /** Hands out the filled ad once. */
    public NativeAd getNativeAd() {
        NativeAd ad = loaded;
        loaded = null;
        return ad;
    }
}
