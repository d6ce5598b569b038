// Stand-in for the ad SDK: the container a native ad is rendered into.
package com.drarorex.nativead.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TYNativeAdView extends FrameLayout {
    public TYNativeAdView(Context context) {
        super(context);
    }

    public TYNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TYNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
