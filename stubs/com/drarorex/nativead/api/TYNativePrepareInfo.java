// Stand-in for the ad SDK: the views of a self-rendered native ad that take clicks.
package com.drarorex.nativead.api;

import android.view.View;

public class TYNativePrepareInfo {
    private View closeView;
    private View titleView;
    private View descView;
    private View iconView;
    private View ctaView;
    private View adFromView;

    public void setCloseView(View v) {
        closeView = v;
    }

    public void setTitleView(View v) {
        titleView = v;
    }

    public void setDescView(View v) {
        descView = v;
    }

    public void setIconView(View v) {
        iconView = v;
    }

    public void setCtaView(View v) {
        ctaView = v;
    }

    public void setAdFromView(View v) {
        adFromView = v;
    }

    View getCloseView() {
        return closeView;
    }

    View[] getClickViews() {
        return new View[]{titleView, descView, iconView, ctaView, adFromView};
    }
}
