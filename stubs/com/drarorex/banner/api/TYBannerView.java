// Stand-in for the ad SDK: a banner slot. loadAd() fills it with a plain 50 dp placeholder strip;
// tapping the strip is a click.
package com.drarorex.banner.api;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.drarorex.core.api.TYAdInfo;
import com.drarorex.core.api.TYPlaceholder;
import java.util.Map;

public class TYBannerView extends FrameLayout {
    private String placementId;
    private TYBannerExListener listener;

    public TYBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(TYBannerExListener listener) {
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> extra) {
    }

    public void loadAd() {
        TYPlaceholder.post(() -> {
            TYAdInfo info = TYPlaceholder.fill(placementId);
            if (listener == null) {
                return;
            }
            if (info == null) {
                listener.onBannerFailed(TYPlaceholder.noFill(placementId));
                return;
            }
            removeAllViews();
            TextView strip = TYPlaceholder.creative(getContext(), "Ad", TYPlaceholder.dp(getContext(), 50));
            strip.setOnClickListener(v -> {
                if (listener != null) listener.onBannerClicked(info);
            });
            addView(strip);
            listener.onBannerLoaded();
            listener.onBannerShow(info);
        });
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
