// Stand-in for the ad SDK: the content of a self-rendered native ad (placeholder texts, a plain
// block as its media view; no image URLs, so nothing is fetched).
package com.drarorex.nativead.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import com.drarorex.core.api.TYAdInfo;
import com.drarorex.core.api.TYPlaceholder;

public class TYNativeMaterial {
    private final Context context;
    private final TYAdInfo adInfo;
    private View mediaView;

    TYNativeMaterial(Context context, TYAdInfo adInfo) {
        this.context = context;
        this.adInfo = adInfo;
    }

    public String getTitle() {
        return "Sponsored";
    }

    public String getDescriptionText() {
        return "Placeholder ad for " + adInfo.getPlacementId();
    }

    public String getCallToActionText() {
        return "Open";
    }

    public String getAdFrom() {
        return "Placeholder network";
    }

    public View getAdIconView() {
        return null;
    }

    public String getIconImageUrl() {
        return null;
    }

    public String getMainImageUrl() {
        return null;
    }

    public View getAdMediaView(ViewGroup parent, int width) {
        if (mediaView == null) {
            mediaView = TYPlaceholder.creative(context, "Ad", TYPlaceholder.dp(context, 100));
        }
        return mediaView;
    }
}
